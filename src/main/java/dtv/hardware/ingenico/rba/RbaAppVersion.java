/*
 * Holds an application id and parameter id pair that round-trips through a semicolon-joined
 * string. Equality and hashing both compare that saved string, so they always agree.
 */
package dtv.hardware.ingenico.rba;

import dtv.util.StringUtils;

public class RbaAppVersion {

    /**
     * Re-create from a saved string.
     *
     * @param argRaw
     *            A string in the format produced by {@link #toSaved()}.
     * @return
     */
    public static RbaAppVersion fromSaved(String argRaw) {
        String[] s = StringUtils.split(argRaw, ';');
        // Expects "appId;paramId"; only the first two split fields are read, so any further fields
        // are dropped.
        return new RbaAppVersion(s[0], s[1]);
    }

    private final String applicationId_;
    private final String parameterId_;

    /**
     * The first argument is stored as applicationId and the second as parameterId.
     */
    public RbaAppVersion(String argApplicationVersion, String argParameterVersion) {
        applicationId_ = argApplicationVersion;
        parameterId_ = argParameterVersion;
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

        if (!(argOther instanceof RbaAppVersion)) {
            return false;
        }

        RbaAppVersion other = (RbaAppVersion) argOther;
        return other.toSaved().equals(this.toSaved());
    }

    /**
     * @return the applicationId
     */
    public String getApplicationId() {
        return applicationId_;
    }

    /**
     * @return the parameterId
     */
    public String getParameterId() {
        return parameterId_;
    }

    /**
     * @return
     */
    @Override
    public int hashCode() {
        return toSaved().hashCode();
    }

    /**
     * @return
     */
    public String toSaved() {
        // Null fields save as "null", since string concatenation renders null that way.
        return applicationId_ + ";" + parameterId_;
    }
}
