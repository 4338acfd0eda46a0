package dtv.hardware.barcode;

import dtv.data2.access.IObjectId;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Functions used to decode/encode barcode data.
 */
public interface IBarcodeTranslator {

    /**
     * Decode the data in the provided string.
     * @param argData the data to be decoded.
     * @return The decoded data.
     * @throws IllegalArgumentException if the barcode type isn't a known one or the data cannot be decoded.
     * @throws NumberFormatException if a number in the data cannot be decoded.
     */
    Object decode(String argData) throws IllegalArgumentException, NumberFormatException;

    /**
     * Encodes a price.
     * @param argValue the price to be encoded.
     * @return A readable encoding of that same data.
     */
    String encode(BigDecimal argValue);

    /**
     * Encodes a transaction ID.
     * @param argObjectId the transaction id.
     * @return A readable encoding of that same data.
     */
    String encode(IObjectId argObjectId);

    /**
     * Sets the local currency used. Primarily used to determine implied decimal location.
     * @param newValue The new local currency.
     */
    void setLocalCurrency(Currency newValue);

}
