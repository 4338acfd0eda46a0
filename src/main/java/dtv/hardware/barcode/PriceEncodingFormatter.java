package dtv.hardware.barcode;

import dtv.i18n.FormatterType;
import dtv.i18n.OutputContextType;
import dtv.i18n.formatter.AbstractFormatter;
import dtv.i18n.formatter.output.IOutputFormatter;

import java.math.BigDecimal;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Formats prices as price barcodes and parses price barcodes back into prices.
 */
public class PriceEncodingFormatter extends AbstractFormatter implements IOutputFormatter {
    private static final Logger logger_ = LogManager.getLogger(PriceEncodingFormatter.class);
    @Inject
    private IBarcodeTranslator _barcodeTranslator;

    /**
     * Constructs a PriceEncodingFormatter
     */
    public PriceEncodingFormatter() {}

    /**
     * Constructs a PriceEncodingFormatter
     * @param argFormatterType The formatter type
     */
    public PriceEncodingFormatter(FormatterType argFormatterType) {}

    /**
     * Formats the object without an output context.
     */
    @Override
    public String format(Object objectToFormat, Locale argLocale) {
        OutputContextType nullContextType = null;
        // The local variable picks the OutputContextType overload, which a bare null would make
        // ambiguous.
        return format(objectToFormat, nullContextType);
    }

    /**
     * Encodes a BigDecimal price as a barcode; any other object yields an empty string.
     */
    public String format(Object object, OutputContextType outputContextType, Locale argLocale) {
        String results = "";

        if (object instanceof BigDecimal) {
            results = _barcodeTranslator.encode((BigDecimal) object);
        }
        return results;
    }

    /**
     * Decodes a price barcode; returns null if it cannot be decoded as a price.
     */
    public Object parseObject(String string, OutputContextType outputContextType, Locale argLocale) {
        BigDecimal results = null;

        try {
            // A transaction barcode decodes to a non-BigDecimal; the cast then fails and the
            // method returns null.
            results = (BigDecimal) _barcodeTranslator.decode(string);
        } catch (Exception ex) {
            // Every decode failure is logged and swallowed, so null means unparseable.
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        return results;
    }

}
