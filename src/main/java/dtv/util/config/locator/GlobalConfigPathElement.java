package dtv.util.config.locator;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of the config path: directories under "config/" that hold configuration files.
 */
public enum GlobalConfigPathElement {

    /** Local changes that override the shipped configuration. */
    PATCH_OVERRIDE("patch");

    private final String defaultEntries_;

    GlobalConfigPathElement(String argDefaultEntries) {
        defaultEntries_ = argDefaultEntries;
    }

    /**
     * The entries come from the system property named after this constant
     * ("dtv.util.config.locator.GlobalConfigPathElement.PATCH_OVERRIDE", comma-separated).
     *
     * @return the directory names under "config/", in reading order
     */
    public List<String> getConfigPathEntries() {
        List<String> entries = new ArrayList<>();
        // Read on every call, so a property change applies to the next lookup; without it the
        // entry is "patch".
        for (String entry : System.getProperty(getClass().getName() + "." + name(), defaultEntries_).split(",")) {
            // Blanks are trimmed and empty entries dropped: " a, ,b" gives [a, b]. Duplicates are
            // kept.
            if (!entry.trim().isEmpty()) {
                entries.add(entry.trim());
            }
        }
        return entries;
    }
}
