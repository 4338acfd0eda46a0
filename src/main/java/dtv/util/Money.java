package dtv.util;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * An amount together with its currency (null for the local currency).
 */
public class Money extends BigDecimal {

    private static final long serialVersionUID = 1L;

    private final Currency currency_;

    public Money(BigDecimal argAmount, Currency argCurrency) {
        super(argAmount.unscaledValue(), argAmount.scale());
        currency_ = argCurrency;
    }

    /** @return the currency, or null for the local currency */
    public Currency getCurrency() {
        return currency_;
    }
}
