package oracle.retail.xstore.util.measurement;

import java.math.BigDecimal;

/**
 * Converts between units of measure.
 */
public interface IMeasurementHelper {

    /**
     * Converts a quantity, e.g. 1 "KG" to "LB" gives 2.2046...
     *
     * @throws UnitOfMeasureConversionException if a unit is unknown or the two do not convert
     */
    BigDecimal convert(BigDecimal argQuantity, String argFromUnit, String argToUnit)
        throws UnitOfMeasureConversionException;

    /**
     * Converts an amount per unit, e.g. a price of 10 per "KG" to "LB" gives 4.5359...
     *
     * @throws UnitOfMeasureConversionException if a unit is unknown or the two do not convert
     */
    BigDecimal convertPerUnit(BigDecimal argAmount, String argFromUnit, String argToUnit)
        throws UnitOfMeasureConversionException;
}
