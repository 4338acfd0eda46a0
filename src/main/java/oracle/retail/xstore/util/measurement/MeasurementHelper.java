/*
 * Converts weights by going through grams. Each unit's gram factor comes from the GRAMS table;
 * convert multiplies by the source factor and divides by the target factor, while convertPerUnit
 * does the reverse because a price per unit scales inversely. Both share scale.
 */
package oracle.retail.xstore.util.measurement;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts between the weight units KG, G, LB and OZ (codes compared without case). Equal codes
 * convert to themselves, whatever they are.
 */
public class MeasurementHelper implements IMeasurementHelper {
    /** Grams in one unit. */
    private static final Map<String, BigDecimal> GRAMS = new HashMap<>();
    static {
        GRAMS.put("KG", new BigDecimal("1000"));
        GRAMS.put("G", BigDecimal.ONE);
        GRAMS.put("LB", new BigDecimal("453.59237"));
        GRAMS.put("OZ", new BigDecimal("28.349523125"));
    }

    @Override
    public BigDecimal convert(BigDecimal argQuantity, String argFromUnit, String argToUnit)
        throws UnitOfMeasureConversionException {
        return scale(argQuantity, argFromUnit, argToUnit, false);
    }

    @Override
    public BigDecimal convertPerUnit(BigDecimal argAmount, String argFromUnit, String argToUnit)
        throws UnitOfMeasureConversionException {
        return scale(argAmount, argFromUnit, argToUnit, true);
    }

    private static BigDecimal scale(BigDecimal argValue, String argFrom, String argTo, boolean argPerUnit)
        throws UnitOfMeasureConversionException {
        // Equal codes return before any lookup, so even an unknown code such as "BOX" to "box"
        // succeeds. A null source code goes on to the lookup and fails there.
        if (argValue == null || (argFrom != null && argFrom.equalsIgnoreCase(argTo))) {
            return argValue;
        }
        BigDecimal from = grams(argFrom);
        BigDecimal to = grams(argTo);
        // Example: 2 KG to LB gives 2*1000/453.59237, about 4.409; a price of 10 per KG gives
        // 10*453.59237/1000, about 4.536 per LB. Division rounds to 16 significant digits.
        return argPerUnit ? argValue.multiply(to).divide(from, MathContext.DECIMAL64)
                : argValue.multiply(from).divide(to, MathContext.DECIMAL64);
    }

    private static BigDecimal grams(String argUnit) throws UnitOfMeasureConversionException {
        // Codes are trimmed and upper-cased first, so " kg " finds KG.
        BigDecimal g = argUnit == null ? null : GRAMS.get(argUnit.trim().toUpperCase(Locale.ROOT));
        if (g == null) {
            throw new UnitOfMeasureConversionException("unknown unit of measure [" + argUnit + "]");
        }
        return g;
    }
}
