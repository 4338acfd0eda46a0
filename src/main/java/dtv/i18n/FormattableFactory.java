package dtv.i18n;

import dtv.i18n.formattable.AbstractFormattable;
import dtv.i18n.formatter.AbstractFormatter;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes formattables. Translation keys are looked up, when the text is rendered, in the resource bundle
 * {@link ResourceType#HARDWARE} unless another is set; <code>{n}</code> in a translation takes the n-th
 * argument. A key that is not found renders as itself.
 */
public final class FormattableFactory {
    private static final Logger LOG = LogManager.getLogger(FormattableFactory.class);

    /**
     * The single shared instance; the constructor is private, so getInstance is the only way to
     * get one.
     */
    private static final FormattableFactory INSTANCE = new FormattableFactory();

    private FormattableFactory() {
    }

    public static FormattableFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param argKey the translation key
     * @param argParams the arguments of the translation
     * @return an {@link IResourceFormattable}
     */
    public IFormattable getTranslatable(String argKey, IFormattable... argParams) {
        // A key with no arguments gets an empty argument array, so it renders as the plain
        // translation and braces are not parsed.
        return new Translatable(argKey, argParams, false);
    }

    /**
     * @param argText a translation key if it starts with '_', otherwise literal text
     * @param argParams the arguments of the translation
     * @return an {@link IResourceFormattable}
     */
    public IFormattable getSimpleFormattable(String argText, IFormattable... argParams) {
        // With literals respected, "Total" is shown as written and "_total" is looked up, the
        // leading underscore included, as the key.
        return new Translatable(argText, argParams, true);
    }

    /**
     * @param argValue the value
     * @param argType how to format it
     * @return the formatted value
     */
    public IFormattable getSimpleFormattable(Object argValue, FormatterType argType) {
        // Any type other than PERCENT, null included, gets the money formatter.
        return new Value(argValue, FormatterFactory.getInstance().getFormatter(argType));
    }

    /**
     * @param argValue the value
     * @return the value's text, untranslated ("" for null)
     */
    public IFormattable getLiteral(Object argValue) {
        return new Value(argValue, null);
    }

    private static final class Translatable extends AbstractFormattable implements IResourceFormattable {
        private final String key_;
        private final IFormattable[] params_;
        private final boolean respectLiterals_;
        /**
         * The bundle is read at render time, so setResourceBundleName affects every later toString
         * call.
         */
        private String bundleName_ = ResourceType.HARDWARE.getPropertyKey();

        Translatable(String argKey, IFormattable[] argParams, boolean argRespectLiterals) {
            key_ = argKey;
            // A null varargs array is treated as no arguments.
            params_ = (argParams == null) ? new IFormattable[0] : argParams;
            respectLiterals_ = argRespectLiterals;
        }

        @Override
        public void setResourceBundleName(String argName) {
            bundleName_ = argName;
        }

        @Override
        public String toString(OutputContextType argContext, Locale argLocale, Object argTarget) {
            if (key_ == null) {
                return "";
            }
            // A null locale means the JVM default, for the lookup, the arguments and MessageFormat
            // alike.
            Locale locale = (argLocale == null) ? Locale.getDefault() : argLocale;
            String text = (respectLiterals_ && !key_.startsWith("_")) ? key_ : lookUp(locale);
            // Without arguments the text is returned untouched, so quotes and braces in it stay
            // literal. With arguments, MessageFormat rules apply and a single quote must be
            // doubled to show.
            if (params_.length == 0) {
                return text;
            }
            // Arguments are rendered in the caller's context and locale before substitution, e.g.
            // "{0} of {1}" with "3" and "5" gives "3 of 5". A null argument renders as "".
            Object[] args = new Object[params_.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = (params_[i] == null) ? "" : params_[i].toString(argContext, locale);
            }
            return new MessageFormat(text, locale).format(args);
        }

        private String lookUp(Locale argLocale) {
            try {
                // A missing bundle and a missing key both raise MissingResourceException. Either
                // way the key itself is shown, and a warning is logged on every render.
                return ResourceBundle.getBundle(bundleName_, argLocale).getString(key_);
            } catch (MissingResourceException ex) {
                LOG.warn("no translation for [{}] in [{}]", key_, bundleName_);
                return key_;
            }
        }
    }

    private static final class Value extends AbstractFormattable {
        private final Object value_;
        private final AbstractFormatter formatter_;

        Value(Object argValue, AbstractFormatter argFormatter) {
            value_ = argValue;
            formatter_ = argFormatter;
        }

        @Override
        public String toString(OutputContextType argContext, Locale argLocale, Object argTarget) {
            // With a formatter, the formatter decides how null and non-numbers look.
            if (formatter_ != null) {
                return formatter_.format(value_, argContext, argLocale);
            }
            return (value_ == null) ? "" : value_.toString();
        }
    }
}
