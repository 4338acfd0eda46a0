package dtv.xst.dao.tnd;

/**
 * Tender status codes of tender lines.
 */
public enum TenderStatus {
    TENDER, REFUND, CHANGE;

    /**
     * @return the status code as stored on tender lines
     */
    public String getName() {
        // Stored codes are the constant names, so renaming a constant changes the stored values.
        return name();
    }
}
