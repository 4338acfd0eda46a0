package dtv.util.common;

/**
 * Settings common to the whole application.
 */
public final class CommonConstants {

    /** The kind of application this runs in. */
    public enum ApplicationType {
        /** A register application on the store's workstation. */
        POS,
        /** A server application that serves web clients. */
        WEB_SERVER;

        public boolean isWebServer() {
            return this == WEB_SERVER;
        }
    }

    private CommonConstants() {
    }

    /**
     * The type named by the system property <code>dtv.util.common.ApplicationType</code>;
     * {@link ApplicationType#POS} if it is not set.
     */
    public static ApplicationType getApplicationType() {
        // Read on every call, not cached. Upper-casing accepts "web_server"; an unknown value
        // makes valueOf throw IllegalArgumentException.
        return ApplicationType.valueOf(System.getProperty("dtv.util.common.ApplicationType", "POS").toUpperCase());
    }
}
