package dtv.xst.dao.trl;

/**
 * Why a price modifier was applied.
 */
public enum RetailPriceModifierReasonCode {
    LINE_ITEM_DISCOUNT, GROUP_DISCOUNT, TRANSACTION_DISCOUNT, NEW_PRICE_RULE, DEAL, PRICE_OVERRIDE;

    /**
     * @return the code with the given name (any case), or null
     */
    public static RetailPriceModifierReasonCode forName(String argName) {
        // A null name matches nothing, since equalsIgnoreCase(null) is false, so the result is
        // null.
        for (RetailPriceModifierReasonCode c : values()) {
            if (c.name().equalsIgnoreCase(argName)) {
                return c;
            }
        }
        return null;
    }

    /**
     * @return true when the modifier replaces the price rather than discounting it
     */
    public boolean isOverride() {
        // Only PRICE_OVERRIDE replaces the price; every other code discounts it.
        return this == PRICE_OVERRIDE;
    }
}
