package dtv.pos.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Store-wide settings, read from system properties: "dtv.organizationId" (default 1) and
 * "dtv.nonTaxableSellingGroups" (comma-separated selling group ids, default none).
 */
public final class ConfigurationMgr {

    private ConfigurationMgr() {
    }

    /** @return the organization id */
    public static long getOrganizationId() {
        // Read on every call, so a property changed at runtime takes effect; a non-numeric value
        // gives 1.
        return Long.getLong("dtv.organizationId", 1L);
    }

    /** @return the ids of the selling groups that are not taxed */
    public static List<String> getNonTaxableSellingGroups() {
        List<String> groups = new ArrayList<>();
        // Entries are trimmed and blanks dropped: " a, ,b" gives [a, b], and an unset property
        // gives an empty list.
        for (String s : System.getProperty("dtv.nonTaxableSellingGroups", "").split(",")) {
            if (!s.trim().isEmpty()) {
                groups.add(s.trim());
            }
        }
        return groups;
    }
}
