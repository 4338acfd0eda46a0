package dtv.pos.iframework.security;

/**
 * State of this workstation. The store is read from the system property "dtv.retailLocationId"
 * (default 1).
 */
public class StationState {

    /** @return the retail location id of the store this station belongs to */
    public long getRetailLocationId() {
        // Read on every call; an unset or non-numeric property gives 1.
        return Long.getLong("dtv.retailLocationId", 1L);
    }
}
