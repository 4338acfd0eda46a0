package dtv.pos.framework.tax;

import dtv.util.IDateTimeProvider;
import dtv.xst.dao.tax.ITaxGroupRule;
import dtv.xst.dao.tax.ITaxLocation;
import dtv.xst.dao.tax.ITaxRule;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trl.ISaleReturnLineItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * Tax look-ups of the POS application.
 */
public interface ITaxHelper {

    ITaxLocation getTaxLocationByRetailLocation(long argRetailLocationId);

    List<ITaxGroupRule> getGroupRules(ITaxLocation argTaxLocation);

    /** @return the rate rules of the group rule that apply to the amount at the provider's time */
    List<ITaxRule> getRateRules(ITaxGroupRule argGroupRule, BigDecimal argAmount, IDateTimeProvider argTime);

    boolean isTransactionTaxExempt(IRetailTransaction argTransaction);

    boolean isLineItemTaxExempt(ISaleReturnLineItem argLineItem);
}
