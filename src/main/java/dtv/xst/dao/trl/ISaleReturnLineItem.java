package dtv.xst.dao.trl;

import dtv.data2.access.IDataModel;
import dtv.event.EventEnum;
import dtv.xst.dao.itm.IItem;
import dtv.xst.dao.tax.ITaxGroup;

import java.math.BigDecimal;
import java.util.List;

/**
 * A sale or return line of an item.
 */
public interface ISaleReturnLineItem extends IRetailTransactionLineItem {

    /** Event name posted when the base extended price changes. */
    EventEnum SET_BASEEXTENDEDPRICE = new EventEnum("set BaseExtendedPrice");
    /** Event name posted when price modifiers are added. */
    EventEnum ADD_RETAILPRICEMODIFIERS = new EventEnum("add RetailPriceModifiers");

    BigDecimal getBaseExtendedPrice();

    BigDecimal getBaseUnitPrice();

    /**
     * @return the customer account modifier of the line, or null when it is not an account line
     */
    IDataModel getCustomerAccountModifier();

    BigDecimal getExtendedAmount();

    IItem getItem();

    String getItemDescription();

    int getLineItemSequence();

    BigDecimal getQuantity();

    BigDecimal getQuantityAvailableForReturn();

    /**
     * Each modifier carries its own void flag; check getVoid before summing amounts.
     */
    List<IRetailPriceModifier> getRetailPriceModifiers();

    boolean getReturn();

    /**
     * Test the code with SaleItemType.matches, which ignores case and returns false for null.
     */
    String getSaleReturnLineItemTypeCode();

    ITaxGroup getTaxGroup();

    /**
     * getTaxGroupId gives the id as a string; getTaxGroup gives the full group.
     */
    String getTaxGroupId();

    List<ISaleTaxModifier> getTaxModifiers();

    BigDecimal getUnitPrice();
}
