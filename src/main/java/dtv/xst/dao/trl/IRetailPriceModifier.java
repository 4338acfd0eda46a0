package dtv.xst.dao.trl;

import dtv.data2.access.IDataModel;

import java.math.BigDecimal;

/**
 * A price change (discount, deal, override) on a sale line.
 */
public interface IRetailPriceModifier extends IDataModel {

    /**
     * Each amount is a BigDecimal, so use compareTo for equality, since equals also compares
     * scale.
     */
    BigDecimal getAmount();

    String getDescription();

    String getDiscountReasonCode();

    BigDecimal getExtendedAmount();

    ISaleReturnLineItem getParentLine();

    BigDecimal getPriceChangeAmount();

    String getPromotionId();

    /**
     * @return the name of a {@link RetailPriceModifierReasonCode}
     */
    String getRetailPriceModifierReasonCode();

    /**
     * Pass the reason code to RetailPriceModifierReasonCode.forName, which ignores case and
     * returns null for unknown names.
     */
    boolean getVoid();
}
