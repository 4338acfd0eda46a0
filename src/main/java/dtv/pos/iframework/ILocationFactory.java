package dtv.pos.iframework;

/**
 * Looks up the stores of the organization.
 */
public interface ILocationFactory {

    /** @return the store with the given retail location id, or null */
    Object getStoreById(long argRetailLocationId);
}
