package dtv.xst.dao.trn;

import dtv.data2.access.IDataModel;
import dtv.event.EventEnum;
import dtv.xst.dao.trl.IRetailTransactionLineItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A POS transaction as the POS application hands it in.
 */
public interface IPosTransaction extends IDataModel {

    /** Event name posted when line items are added to the transaction. */
    EventEnum ADD_RETAILTRANSACTIONLINEITEMS = new EventEnum("add RetailTransactionLineItems");

    /**
     * Every total here is a BigDecimal; compare with compareTo, as equals also weighs scale.
     */
    BigDecimal getAmountDue();

    /**
     * @return the fiscal number the fiscal printer gave the transaction, or null
     */
    String getFiscalNumber();

    /**
     * @return the line items of the given type, in transaction order
     */
    default <T> List<T> getLineItems(Class<T> argType) {
        // Returns a new list on each call. Voided lines are kept, since only the type is filtered,
        // and null entries drop out because isInstance(null) is false. Example:
        // getLineItems(ITaxLineItem.class).
        return getRetailTransactionLineItems().stream().filter(argType::isInstance).map(argType::cast)
            .collect(Collectors.toList());
    }

    String getObjectIdAsString();

    List<IRetailTransactionLineItem> getRetailTransactionLineItems();

    BigDecimal getRoundedAmount();

    /**
     * @return the string property of the given name, or null
     */
    String getStringProperty(String argName);

    BigDecimal getSubtotal();

    BigDecimal getTaxAmount();

    BigDecimal getTotal();

    /**
     * @return the name of the transaction's type, e.g. "RETAIL_SALE"
     */
    String getTransactionTypeCode();

    void setDecimalProperty(String argName, BigDecimal argValue);

    void setFiscalNumber(String argFiscalNumber);

    void setStringProperty(String argName, String argValue);
}
