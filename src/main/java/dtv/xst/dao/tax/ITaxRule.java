package dtv.xst.dao.tax;

import java.math.BigDecimal;

/**
 * A tax rate that applies at a given time and amount.
 */
public interface ITaxRule {

    /**
     * Not a data model, unlike ITaxRateRule; it carries only the percent.
     */
    BigDecimal getPercent();
}
