package dtv.util;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * An amount. The currency it is made with (null for the local currency) is not kept: amounts are
 * formatted in the currency of the locale.
 */
public class Money extends BigDecimal {

    private static final long serialVersionUID = 1L;

    public Money(BigDecimal argAmount, Currency argCurrency) {
        // Copies the unscaled value and the scale, so 1.50 stays 1.50; argCurrency is not kept.
        super(argAmount.unscaledValue(), argAmount.scale());
    }
}
