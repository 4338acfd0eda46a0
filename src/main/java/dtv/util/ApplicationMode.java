package dtv.util;

/**
 * The mode the application runs in, from the system property
 * <code>dtv.util.ApplicationMode</code> ("development" or, by default, "production").
 */
public final class ApplicationMode {

    private ApplicationMode() {
    }

    public static boolean isDevelopment() {
        // The property is read on every call, so changing it at run time takes effect.
        return "development".equalsIgnoreCase(System.getProperty("dtv.util.ApplicationMode"));
    }
}
