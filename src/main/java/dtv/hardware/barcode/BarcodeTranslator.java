package dtv.hardware.barcode;

import dtv.data2.access.IObjectId;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Currency;
import java.util.List;

/**
 * Decodes and encodes transaction and price barcodes using the configured barcode formats.
 */
@SuppressWarnings("deprecation")
public class BarcodeTranslator implements IBarcodeTranslator {
    /**
     * Singleton instance.
     */
    private static IBarcodeTranslator INSTANCE;

    /**
     * The default transaction barcode format used for encoding transaction ids.
     */
    private ITranBarcodeFormat _defaultTranFormat;
    /**
     * The list of transaction barcode formats used for decoding transaction ids.
     */
    private List<ITranBarcodeFormat> _tranFormats;
    /**
     * The default price barcode format used for encoding prices.
     */
    private IPriceBarcodeFormat _defaultPriceFormat;
    /**
     * The list of price barcode formats used for decoding prices.
     */
    private List<IPriceBarcodeFormat> _priceFormats;

    /**
     * Returns the single barcode translator instance.
     * @deprecated
     * @return Singleton BarcodeTranslator.
     */
    @Deprecated
    public static IBarcodeTranslator getInstance() {
        // Throws until a BarcodeTranslator has been constructed.
        if (INSTANCE == null) {
            throw new IllegalStateException("BarcodeTranslator not initialized!");
        }
        return INSTANCE;
    }

    /**
     * Sets up the singleton instance.
     */
    public BarcodeTranslator() {
        // A second construction throws, so tests or reinitialization cannot replace the instance.
        if (INSTANCE != null) {
            throw new IllegalStateException("BarcodeTranslator already initialized!");
        }
        INSTANCE = this;
    }

    /**
     * Decode the data in the provided string.
     * @param argData the data to be decoded.
     * @return The decoded data.
     * @throws IllegalArgumentException if the barcode type isn't a known one or the data cannot be decoded.
     * @throws NumberFormatException if a number in the data cannot be decoded.
     */
    @Override
    public Object decode(String argData) throws IllegalArgumentException, NumberFormatException {
        // always translate to upper case on decode.
        String data = argData.toUpperCase();
        // Throws NullPointerException if the format lists were never set.
        for (ITranBarcodeFormat format : getDecodeTranBarcodeFormats()) {
            if (format.isMatch(data)) {
                return format.decode(data);
            }
        }
        for (IPriceBarcodeFormat format : getDecodePriceBarcodeFormats()) {
            if (format.isMatch(data)) {
                return format.decode(data);
            }
        }

        // Reached when no format matches, including empty input.
        throw new IllegalArgumentException("unknown barcode type");
    }

    /**
     * Encodes a price.
     * @param argValue the price to be encoded.
     * @return A readable encoding of that same data.
     * @see dtv.hardware.barcode.IBarcodeTranslator#encode(BigDecimal)
     */
    @Override
    public String encode(BigDecimal argValue) {
        return getEncodePriceBarcodeFormat().encode(argValue);
    }

    /**
     * Encodes a transaction ID.
     * @param argObjectId the transaction id.
     * @return A readable encoding of that same data.
     * @see dtv.hardware.barcode.IBarcodeTranslator#encode(IObjectId)
     */
    @Override
    public String encode(IObjectId argObjectId) {
        return getEncodeTranBarcodeFormat().encode(argObjectId);
    }

    /**
     * Setter for default price format.
     * @param argDefaultPriceBarcodeFormat the default price format
     */
    public void setDefaultPriceBarcodeFormat(IPriceBarcodeFormat argDefaultPriceBarcodeFormat) {
        _defaultPriceFormat = argDefaultPriceBarcodeFormat;
    }

    /**
     * Setter for the default transaction format.
     * @param argDefaultTranBarcodeFormat the default transaction format.
     */
    public void setDefaultTranBarcodeFormat(ITranBarcodeFormat argDefaultTranBarcodeFormat) {
        _defaultTranFormat = argDefaultTranBarcodeFormat;
    }

    /**
     * Sets the local currency used. Primarily used to determine implied decimal location.
     * @param newValue The new local currency.
     * @see dtv.hardware.barcode.IBarcodeTranslator#setLocalCurrency(Currency)
     */
    @Override
    public void setLocalCurrency(Currency newValue) {
        // propagate to each of the price barcode formats
        for (IPriceBarcodeFormat format : getDecodePriceBarcodeFormats()) {
            format.setLocalCurrency(newValue);
        }
    }

    /**
     * Setter for all possible price barcode formats.
     * @param argPriceBarcodeFormats the price barcode formats.
     */
    public void setPriceBarcodeFormats(List<IPriceBarcodeFormat> argPriceBarcodeFormats) {
        _priceFormats = argPriceBarcodeFormats;
    }

    /**
     * Setter for all possible transaction barcode formats.
     * @param argTranBarcodeFormats the transaction barcode formats.
     */
    public void setTranBarcodeFormats(List<ITranBarcodeFormat> argTranBarcodeFormats) {
        _tranFormats = argTranBarcodeFormats;
    }

    /**
     * Returns the price barcode formats used for decoding price barcodes.
     * @return the collection of price barcode formats.
     */
    protected Collection<IPriceBarcodeFormat> getDecodePriceBarcodeFormats() {
        return _priceFormats;
    }

    /**
     * Returns the transaction barcode formats used for decoding transaction barcodes.
     * @return the collection of transaction barcode formats.
     */
    protected Collection<ITranBarcodeFormat> getDecodeTranBarcodeFormats() {
        return _tranFormats;
    }

    /**
     * Returns the default price format used for encoding price barcodes.
     * @return the default barcode format for encoding prices.
     */
    protected IPriceBarcodeFormat getEncodePriceBarcodeFormat() {
        return _defaultPriceFormat;
    }

    /**
     * Returns the default transaction barcode format.
     * @return the default transaction barcode format.
     */
    protected ITranBarcodeFormat getEncodeTranBarcodeFormat() {
        return _defaultTranFormat;
    }

}
