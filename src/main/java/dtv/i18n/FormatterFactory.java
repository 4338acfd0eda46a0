package dtv.i18n;

import dtv.i18n.formatter.AbstractFormatter;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Hands out the shared value formatters.
 */
public final class FormatterFactory {
    private static final FormatterFactory INSTANCE = new FormatterFactory();

    private final AbstractFormatter money_ = new NumberFormatter(FormatterType.MONEY);
    private final AbstractFormatter percent_ = new NumberFormatter(FormatterType.PERCENT);

    private FormatterFactory() {
    }

    public static FormatterFactory getInstance() {
        return INSTANCE;
    }

    /** @return formats amounts as currency of the locale (US dollars if the locale has no country) */
    public IFormatter getMoneyFormatter() {
        return money_;
    }

    /** @return formats fractions as percentages, e.g. 0.075 as "7.5%" */
    public IFormatter getPercentFormatter() {
        return percent_;
    }

    AbstractFormatter getFormatter(FormatterType argType) {
        // Any type other than PERCENT, null included, gets the money formatter.
        return (argType == FormatterType.PERCENT) ? percent_ : money_;
    }

    /** Formats numbers; other values are shown as they are, null as the empty string. */
    private static final class NumberFormatter extends AbstractFormatter {
        private final FormatterType type_;

        NumberFormatter(FormatterType argType) {
            type_ = argType;
        }

        @Override
        public String format(Object argValue, OutputContextType argContext, Locale argLocale) {
            if (!(argValue instanceof Number)) {
                return (argValue == null) ? "" : argValue.toString();
            }
            Locale locale = (argLocale == null) ? Locale.getDefault() : argLocale;
            NumberFormat f;
            if (type_ == FormatterType.PERCENT) {
                f = NumberFormat.getPercentInstance(locale);
                // Up to three decimals of the percentage, e.g. 0.12345 gives "12.345%".
                f.setMaximumFractionDigits(3);
            } else {
                // A language-only locale such as "en" has no currency, so it falls back to US
                // dollars.
                f = NumberFormat.getCurrencyInstance(locale.getCountry().isEmpty() ? Locale.US : locale);
            }
            return f.format(argValue);
        }
    }
}
