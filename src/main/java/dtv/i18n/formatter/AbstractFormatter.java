package dtv.i18n.formatter;

import dtv.i18n.IFormatter;
import dtv.i18n.OutputContextType;

import java.util.Locale;

/**
 * Base of formatters: formatting goes to {@link #format(Object, OutputContextType, Locale)}.
 */
public abstract class AbstractFormatter implements IFormatter {

    /**
     * @param argValue the value
     * @param argContext where the text goes (may be null)
     * @param argLocale the locale, or null for the default one
     * @return the text
     */
    public abstract String format(Object argValue, OutputContextType argContext, Locale argLocale);

    /**
     * Passes the default locale explicitly rather than null; NumberFormatter treats the two the
     * same.
     */
    @Override
    public String format(Object argValue, OutputContextType argContext) {
        return format(argValue, argContext, Locale.getDefault());
    }

    /**
     * Formats for a locale without an output context.
     * @param argValue the value
     * @param argLocale the locale
     * @return the text
     */
    public String format(Object argValue, Locale argLocale) {
        // There is no output context here, so subclasses must accept a null context.
        return format(argValue, null, argLocale);
    }
}
