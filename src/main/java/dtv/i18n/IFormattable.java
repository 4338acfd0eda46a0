package dtv.i18n;

import java.util.Locale;

/**
 * Text that is rendered, and possibly translated, when it is shown.
 */
public interface IFormattable {

    /** Renders as the empty string. */
    IFormattable EMPTY = (c, l) -> "";

    /**
     * @param argContext where the text goes
     * @return the text in the default locale
     */
    default String toString(OutputContextType argContext) {
        return toString(argContext, null);
    }

    /**
     * @param argContext where the text goes
     * @param argLocale the locale, or null for the default one
     * @return the text
     */
    String toString(OutputContextType argContext, Locale argLocale);
}
