package dtv.hardware.ingenico.rba;

import dtv.util.StringUtils;

public class RbaAppId {

    /**
     * Re-create from a saved string.
     *
     * @param argRaw
     *            A string in the format produced by {@link #toSaved()}.
     * @return
     */
    public static RbaAppId fromSaved(String argRaw) {
        String[] s = StringUtils.split(argRaw, ';');
        // Throws ArrayIndexOutOfBoundsException when the text has no ';'. A name or version
        // holding ';' will not split back into the same fields.
        return new RbaAppId(s[0], s[1]);
    }

    private final String applicationName_;
    private final String applicationVersion_;

    public RbaAppId(String applicationName, String applicationVersion) {
        applicationName_ = applicationName;
        applicationVersion_ = applicationVersion;
    }

    /**
     * @param argOther
     * @return
     */
    @Override
    public boolean equals(Object argOther) {
        if (argOther == this) {
            return true;
        }

        if (!(argOther instanceof RbaAppId)) {
            return false;
        }

        RbaAppId other = (RbaAppId) argOther;
        // Equality and hashCode both go through toSaved, so two ids are equal exactly when their
        // saved strings match; null fields become "null".
        return other.toSaved().equals(this.toSaved());
    }

    /**
     * @return the applicationName
     */
    public String getApplicationName() {
        return applicationName_;
    }

    /**
     * @return the applicationVersion
     */
    public String getApplicationVersion() {
        return applicationVersion_;
    }

    /**
     * @return
     */
    @Override
    public int hashCode() {
        return toSaved().hashCode();
    }

    /**
     * @return A string in the format applicationName;applicationVersion.
     */
    public String toSaved() {
        return applicationName_ + ";" + applicationVersion_;
    }
}
