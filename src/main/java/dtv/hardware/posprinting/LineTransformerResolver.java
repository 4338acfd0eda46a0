package dtv.hardware.posprinting;

import dtv.util.StringUtils;

import java.util.Locale;
import java.util.Map;

/**
 * A resolver object that returns the {@link ILineTransformer} to use for a given locale.
 */
public class LineTransformerResolver {
    /**
     * Keys are two-letter language codes, optionally followed by ":" and a printer key, for
     * example "en" or "en:Rcpt".
     */
    private Map<String, ILineTransformer> _transformers;
    private Map<String, IHtmlLineTransformer> _htmlTransformers;

    private static final ILineTransformer DEFAULT = new DefaultLineTransformer();
    private static final IHtmlLineTransformer DEFAULT_HTML = new DefaultHtmlLineTransformer();

    /**
     * Returns the HtmlLineTransformer for the locale, or the default transformer if no match.
     */
    public IHtmlLineTransformer getHtmlLineTransformer(Locale argLocale) {
        // Only the language part of the locale is used; a null locale throws here before lookup.
        return getHtmlLineTransformer(argLocale.getLanguage());
    }


    /**
     * Returns the HtmlLineTransformer for the locale, or the default transformer if no match.
     */
    public IHtmlLineTransformer getHtmlLineTransformer(String argLocale) {
        IHtmlLineTransformer transformer = null;
        // Only the first two characters are used as the key, so "en_US" looks up "en"; null, empty
        // or one-character input gets the default.
        if ((_htmlTransformers != null) &&
                (StringUtils.nonNull(argLocale).length() > 1)) {
            transformer = _htmlTransformers.get(argLocale.substring(0, 2));
        }
        if (transformer == null) {
            transformer = DEFAULT_HTML;
        }
        return transformer;
    }

    /**
     * @return the _htmlTransformers.
     */
    public Map<String, IHtmlLineTransformer> getHtmlLineTransformers() {
        return _htmlTransformers;
    }

    /**
     * Returns the {@link ILineTransformer} to use for the given locale; if no match, returns the default transformer.
     *
     * @param argLocale the locale
     * @return the {@link ILineTransformer} to use (never null)
     */
    public ILineTransformer getLineTransformer(Locale argLocale) {
        return getLineTransformer(argLocale.getLanguage());
    }

    /**
     * Returns the {@link ILineTransformer} for the locale, or the default transformer if no match.
     *
     * @param argLocale the locale, may contain printer id suffix (e.g. "en:Rcpt" or "en:Slp")
     * @return the {@link ILineTransformer} to use (never null)
     */
    public ILineTransformer getLineTransformer(String argLocale) {
        ILineTransformer transformer = null;
        if ((_transformers != null) && (StringUtils.nonNull(argLocale).length() > 1)) {
            // With "en:Rcpt" the separator is at 2, so "en:Rcpt" is tried first and then "en".
            int sepPrinterKey = argLocale.indexOf(ILineTransformer.PRINTER_KEY_SEPARATOR);
            // Try to get the most specific match first.
            if (sepPrinterKey > 1) {
                String printerKey = argLocale.substring(sepPrinterKey);
                transformer = _transformers.get(argLocale.substring(0, 2) + printerKey);
            }
            // A separator at index 0 or 1 means the language part is too short, so the
            // language-only lookup is skipped and the default is used.
            if ((transformer == null) && ((sepPrinterKey > 1) || (sepPrinterKey < 0))) {
                transformer = _transformers.get(argLocale.substring(0, 2));
            }
        }
        if (transformer == null) {
            transformer = DEFAULT;
        }
        return transformer;
    }

    /**
     * Returns the _transformers.
     */
    public Map<String, ILineTransformer> getLineTransformers() {
        return _transformers;
    }

    /**
     * Sets the HtmlLineTransformers
     */
    public void setHtmlLineTransformers(Map<String, IHtmlLineTransformer> argTransformers) {
        _htmlTransformers = argTransformers;
    }

    /**
     * Sets the line transformers.
     */
    public void setLineTransformers(Map<String, ILineTransformer> argTransformers) {
        _transformers = argTransformers;
    }
}
