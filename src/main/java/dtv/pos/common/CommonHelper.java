package dtv.pos.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/**
 * Money helpers of the store.
 */
public class CommonHelper {

    /**
     * Rounds an amount, half up, to the decimal places of the store currency: the currency named
     * by the system property "dtv.currency", else that of the default locale, else 2 places.
     */
    public BigDecimal roundCurrency(BigDecimal argAmount) {
        return argAmount.setScale(getCurrencyDigits(), RoundingMode.HALF_UP);
    }

    private static int getCurrencyDigits() {
        try {
            String code = System.getProperty("dtv.currency");
            Currency c = code != null ? Currency.getInstance(code) : Currency.getInstance(Locale.getDefault());
            // Currencies with no minor unit report -1, which setScale would take as rounding to
            // tens; it is clamped to 0.
            return Math.max(c.getDefaultFractionDigits(), 0);
        } catch (IllegalArgumentException | NullPointerException ex) {
            // Unknown codes and locales without a supported country fall back to 2 places, where
            // 1.005 rounds to 1.01.
            return 2;
        }
    }
}
