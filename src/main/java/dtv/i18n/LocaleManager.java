package dtv.i18n;

import java.util.Locale;

/**
 * Tells the locale of each output context (the JVM default locale).
 */
public class LocaleManager {

    /**
     * @param argContext the output context
     * @return its locale
     */
    public Locale getLocale(OutputContextType argContext) {
        // Every context gets the same JVM default locale.
        return Locale.getDefault();
    }

    /**
     * @param argFormattable the text
     * @return the text as shown on screen
     */
    public String getRegisteredString(IFormattable argFormattable) {
        // Screen text always renders in the VIEW context.
        return argFormattable.toString(OutputContextType.VIEW, getLocale(OutputContextType.VIEW));
    }
}
