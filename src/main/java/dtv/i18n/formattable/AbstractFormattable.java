package dtv.i18n.formattable;

import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;

import java.util.Locale;

/**
 * Base of formattables: rendering goes to {@link #toString(OutputContextType, Locale, Object)}.
 */
public abstract class AbstractFormattable implements IFormattable {

    /**
     * @param argContext where the text goes
     * @param argLocale the locale, or null for the default one
     * @param argTarget the object the text is rendered for, or null
     * @return the text
     */
    public abstract String toString(OutputContextType argContext, Locale argLocale, Object argTarget);

    /**
     * The two-argument form renders with no target object.
     */
    @Override
    public String toString(OutputContextType argContext, Locale argLocale) {
        return toString(argContext, argLocale, null);
    }

    /**
     * Lets string concatenation and logging show rendered text: DEFAULT context, default locale.
     */
    @Override
    public String toString() {
        return toString(OutputContextType.DEFAULT);
    }
}
