/*
 * Wraps the fields of a unit-information record, kept both as a string array and as its
 * semicolon-joined raw form. Equality and hashing use only the raw string, while the named
 * accessors read fixed positions of the array. toString walks VERSION_COMPONENTS and calls the
 * accessor of each name by reflection, so those names must match public accessor methods exactly.
 */
package dtv.hardware.ingenico.rba;

import dtv.util.StringUtils;

public class RbaUnitInfo {

    /** Returns a unit info object rebuilt from its saved form */
    public static RbaUnitInfo fromSaved(String argRaw) {
        String[] s = StringUtils.split(argRaw, ';');
        return new RbaUnitInfo(s, argRaw);
    }

    /** Constructs a new data record given an array of string values */
    public static RbaUnitInfo make(String[] argParts) {
        // A null array yields null rather than an object, so callers must check the result.
        if (argParts == null) {
            return null;
        }
        String raw = StringUtils.join(argParts, ";");
        return new RbaUnitInfo(argParts, raw);
    }

    /**
     * The order matches the indexes the accessors use, e.g. applicationVersion is part 8, and
     * toString needs each name to be a public no-argument method.
     */
    private static final String[] VERSION_COMPONENTS = { "manufactureId",
                "deviceId",
                "unitSerialNumber",
                "ramSizeKb",
                "flashSizeKb",
                "digitizerVersion",
                "securityModuleVersion",
                "osVersion",
                "applicationVersion",
                "eftlVersion",
                "eftpVersion" };

    private final String raw_;

    private final String[] parts_;

    /** Constructs a new object. */
    private RbaUnitInfo(String[] argParts, String argRaw) {
        parts_ = argParts;
        raw_ = argRaw;
    }

    public String applicationVersion() {
        return part(8);
    }

    public String deviceId() {
        return part(1);
    }

    public String digitizerVersion() {
        return part(5);
    }

    public String eftlVersion() {
        return part(9);
    }

    public String eftpVersion() {
        return part(10);
    }

    public boolean equals(Object argObj) {
        if (!(argObj instanceof RbaUnitInfo)) {
            return false;
        }
        return raw_.equals(((RbaUnitInfo) argObj).raw_);
    }

    public String flashSizeKb() {
        return part(4);
    }

    public String getRaw() {
        return raw_;
    }

    public int hashCode() {
        return raw_.hashCode();
    }

    public String manufactureId() {
        return part(0);
    }

    public String osVersion() {
        return part(7);
    }

    public String ramSizeKb() {
        return part(3);
    }

    public String securityModuleVersion() {
        return part(6);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RbaUnitInfo[");
        for (String s : VERSION_COMPONENTS) {
            sb.append(s).append("='").append(get(s)).append("'").append(", ");
        }
        // Drops the trailing ", " left after the last field.
        sb.setLength(sb.length() - 2);
        sb.append("]");
        return sb.toString();
    }

    public String unitSerialNumber() {
        return part(2);
    }

    /** Invokes the accessor method with the given name by reflection. */
    private String get(String s) {
        try {
            // getMethod finds only public methods, so a renamed or missing accessor makes toString
            // throw an Error.
            return (String) getClass().getMethod(s).invoke(this);
        } catch (Exception ex) {
            throw new Error(ex);
        }
    }

    private String part(int idx) {
        // Short records give empty strings for missing trailing fields instead of throwing, e.g. a
        // 9-part record returns "" for eftlVersion and eftpVersion.
        if (idx >= parts_.length) {
            return "";
        }
        return parts_[idx];
    }

}
