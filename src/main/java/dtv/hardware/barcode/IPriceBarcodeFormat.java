package dtv.hardware.barcode;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * A barcode format for encoding and decoding prices.
 */
public interface IPriceBarcodeFormat {

    /**
     * Decodes the data contained within the specified data String.
     * @param argData the String to be decoded.
     * @return the price contained within the data.
     * @throws IllegalArgumentException if the String cannot be decoded.
     */
    BigDecimal decode(String argData) throws IllegalArgumentException;

    /**
     * Encodes price to a barcode String that this object can decode.
     * @param argPrice the price to be encoded
     * @return the encoded barcode String.
     */
    String encode(BigDecimal argPrice);

    /**
     * Determines if the data in the provided CharSequence can be decoded by this object.
     * @param argData data to be checked for matching the format of this object
     * @return true if the CharSequence matches the format for decoding, otherwise false
     */
    boolean isMatch(CharSequence argData);

    /**
     * Sets the local currency used. Primarily used to determine implied decimal location.
     * @param newValue The new local currency.
     */
    void setLocalCurrency(Currency newValue);

}
