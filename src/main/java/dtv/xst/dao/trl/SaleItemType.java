package dtv.xst.dao.trl;

/**
 * Sale line type codes.
 */
public enum SaleItemType {
    SALE, RETURN, SEND_SALE;

    /**
     * @return true when the code names this type, ignoring case
     */
    public boolean matches(String argCode) {
        // A null code gives false.
        return name().equalsIgnoreCase(argCode);
    }
}
