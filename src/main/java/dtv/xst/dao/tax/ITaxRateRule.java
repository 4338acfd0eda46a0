package dtv.xst.dao.tax;

import dtv.data2.access.IDataModel;

import java.math.BigDecimal;

/**
 * A stored tax rate of a tax group rule.
 */
public interface ITaxRateRule extends IDataModel {

    /**
     * Compare with compareTo: BigDecimal equals treats 7.0 and 7.00 as different.
     */
    BigDecimal getPercent();
}
