package dtv.pos.common;

import dtv.xst.dao.trn.IPosTransaction;

/**
 * Kinds of POS transaction, named by the transaction type code.
 */
public enum TransactionType {
    RETAIL_SALE,
    POST_VOID,
    TENDER_CONTROL,
    WORKSTATION_BEGIN_DAY,
    WORKSTATION_END_DAY,
    TRAINING_MODE_ENTRY,
    TRAINING_MODE_EXIT;

    /** @return whether the transaction is of this kind; false for null */
    public boolean matches(IPosTransaction argTransaction) {
        // The constant's name is compared case-insensitively, so code "retail_sale" matches
        // RETAIL_SALE; a null code matches nothing.
        return argTransaction != null && name().equalsIgnoreCase(argTransaction.getTransactionTypeCode());
    }
}
