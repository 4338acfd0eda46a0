/*
 * Holds a terminal's version report, which arrives as "KEY=VALUE" strings, for example "OS=RFS300
 * V3.00.0 0". The strings are parsed into an unmodifiable key/value map and rebuilt into a
 * '|'-joined raw string. Live data enters through make. A string saved earlier from getRaw is
 * rebuilt with fromSaved, which splits it back into entries. Accessors read single keys from the
 * map. Equality compares every entry except CLOCK, so a reading taken again later still matches
 * when only the terminal clock has moved.
 */
package dtv.hardware.vf;

import dtv.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * An agent to the terminal's version information.
 */
public class VfVersionInfo {

	/**
	 * Application version
	 */
	public static final String APP = "APP";

    /**
     * Operating system (firmware) version of the terminal
     */
    public static final String OS = "OS";

    /**
     * GUI Manager version
     */
    public static final String GUIMGR = "GUIMGR";

    /**
     * Terminal ID
     */
    public static final String UNITID = "UNITID";

    /**
     * Terminal clock time
     */
    public static final String CLOCK = "CLOCK";

    /**
     * Indicates the terminal has a contactless reader and provides the version.
     */
    public static final String RFIDFW = "RFIDFW";


    ////////////////////////////////////////////////////////////////////////////
    private static final Logger logger_ = Logger.getLogger(VfVersionInfo.class);


    ////////////////////////////////////////////////////////////////////////////
    private static final char SEPARATOR = '|';


    ////////////////////////////////////////////////////////////////////////////
    private final String raw_;

    /**
     * Immutable after construction; it holds only entries that parsed as exactly one key and one
     * value.
     */
    private final Map<String, String> versions_;


    ////////////////////////////////////////////////////////////////////////////
    public static VfVersionInfo fromSaved(String argRaw) {
        // Splitting on the same separator that the constructor uses to build raw_ makes this the
        // inverse of getRaw.
        String[] versions = StringUtils.split(argRaw, SEPARATOR);
        return new VfVersionInfo(versions);
    }


    /**
     * Return a <code>VfVersionInfo</code> object, or <code>null</code> if
     * <code>argVersions</code> is <code>null</code>.
     *
     */
    public static VfVersionInfo make(String[] argVersions) {
        // A null array returns null rather than an empty instance, so callers must check the
        // result.
        if (argVersions == null) {
            return null;
        }
        if (logger_.isInfoEnabled()) {
            // The log shows every input entry, including any that the constructor later drops as
            // malformed.
            String raw = StringUtils.join(argVersions, String.valueOf(SEPARATOR));
            logger_.info("Terminal version information: " + raw);
        }
        return new VfVersionInfo(argVersions);
    }


    ////////////////////////////////////////////////////////////////////////////
    private VfVersionInfo(String[] argVersions) {
        Map<String, String> verMap = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        // For a duplicate key, the later value wins in the map, but both entries still appear in
        // raw_.
        for (String version : argVersions) {
            String[] vp = StringUtils.split(version, '=');
            // An entry that does not split into exactly two parts is left out of both the map and
            // the raw string; it is only logged at debug level.
            if (vp.length == 2) {
                verMap.put(vp[0], vp[1]);
                sb.append(version).append(SEPARATOR);
            } else {
                logger_.debug("unexpected format: " + version);
            }
        }
        // The builder leaves a trailing separator, which is trimmed off; for example ["APP=1",
        // "OS=2"] builds "APP=1|OS=2|" and stores "APP=1|OS=2". If no entry is accepted, raw_ is
        // "".
        if (sb.length() == 0) {
            raw_ = "";
        } else {
            raw_ = sb.toString().substring(0, sb.length() - 1);
        }
        versions_ = Collections.unmodifiableMap(verMap);
    }


    ////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals(Object argObj) {
        if (!(argObj instanceof VfVersionInfo)) {
            return false;
        }
        VfVersionInfo other = (VfVersionInfo)argObj;
        // Compares the "key=value" sets built without CLOCK, so order and clock time do not affect
        // equality.
        return getSignificantVersions().equals(other.getSignificantVersions());
    }

    public String getAPP() {
        return versions_.get(APP);
    }

    public String getCLOCK() {
        return versions_.get(CLOCK);
    }

    public String getGUIMGR() {
        return versions_.get(GUIMGR);
    }

    public String getOS() {
        return versions_.get(OS);
    }

    /**
     * Return the RFS level as present in the RFS portion of the OS version string,
     * or -1 if not found.
     * <p>Example: "RFS300   V3.00.0 0"
     * <br>Result: 300
     */
    public int getOSLevel() {
        // Expects an OS entry that contains "RFS" followed by at least one digit.
        String os = versions_.get(OS);
        int idx = os.indexOf("RFS");
        if (idx < 0) {
            return -1;
        }
        idx += "RFS".length();
        StringBuilder sb = new StringBuilder();
        // Collects digits until the first non-digit; for "RFS300   V3.00.0 0", "RFS" is found at
        // 0, scanning starts at 3, gathers "300" and stops at the space, giving 300.
        for ( ; (idx < os.length()); idx++) {
            char c = os.charAt(idx);
            if (!Character.isDigit(c)) {
                break;
            }
            sb.append(c);
        }
        return Integer.parseInt(sb.toString());
    }

    public String getRaw() {
        return raw_;
    }

    public String getRFIDFW() {
        return versions_.get(RFIDFW);
    }

    public String getUNITID() {
        return versions_.get(UNITID);
    }

    /**
     * The returned map is the unmodifiable view built in the constructor.
     */
    public Map<String, String> getVersions() {
		return versions_;
	}

    @Override
    public int hashCode() {
        assert(false) : "hashCode not designed";
        return 42;
    }

    public boolean hasRfidReader() {
        // A reader is reported whenever an RFIDFW key is present, whatever its value.
        return versions_.containsKey(RFIDFW);
    }

    @Override
    public String toString() {
        return "Versions[" + raw_ + "]";
    }

    private Set<String> getSignificantVersions() {
        Set<String> set = new HashSet<String>();
        for (Map.Entry<String, String> entry : versions_.entrySet()) {
            String key = entry.getKey();
            // The clock entry changes on every reading, so it is excluded from the comparison set.
            if (!CLOCK.equals(key)) {
                set.add(key + "=" + entry.getValue());
            }
        }
        return set;
    }

}
