package dtv.hardware.barcode;

import dtv.util.NumberEncoding;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/**
 * A barcode format for encoding and decoding prices.
 */
public class PriceBarcodeFormat implements IPriceBarcodeFormat {
    private static final char PRICE = 'P';

    /**
     * The currency to which the price contained in the barcode is associated. Used primarily to determine the implied decimal
     * location of the price. If this is null, the default currency will be used.
     */
    private Currency localCurrency_;

    /**
     * Decodes the data contained within the specified String.
     * @throws IllegalArgumentException if the String cannot be decoded.
     * @return the price contained within the data.
     * @see dtv.hardware.barcode.IPriceBarcodeFormat#decode(String)
     */
    @Override
    public BigDecimal decode(String argData) throws IllegalArgumentException {
        // Throws IllegalArgumentException for malformed data even after isMatch accepted it, since
        // isMatch checks only the prefix.
        NumberEncoding.verifyChecksum(argData);
        long unscaledPriceLong =
                NumberEncoding.decodeLong(argData.substring(1, argData.length() - 1));

        // Fraction digits give the implied decimal point. Example: unscaled 1234 in a 2-digit
        // currency gives 12.34.
        return BigDecimal.valueOf(unscaledPriceLong, getPriceScale());
    }

    /**
     * Encodes the price as the prefix, six encoded digits and a checksum.
     * @see dtv.hardware.barcode.IPriceBarcodeFormat#encode(BigDecimal)
     */
    @Override
    public String encode(BigDecimal argPrice) {
        // Example: 12.345 in a 2-digit currency becomes 1234.5, then rounds half up to 1235.
        BigDecimal unscaledBigDecimal = argPrice.movePointRight(getPriceScale());

        unscaledBigDecimal = unscaledBigDecimal.setScale(0, RoundingMode.HALF_UP);

        long unscaledPriceLong = unscaledBigDecimal.longValue();

        StringBuffer sb = new StringBuffer(8);
        sb.append(PRICE);
        sb.append(NumberEncoding.encodeLong(unscaledPriceLong, 6));

        NumberEncoding.addChecksum(sb);
        return sb.toString();
    }

    /**
     * Determines if the data in the provided CharSequence can be decoded by this object.
     * @param argData data to be checked for matching the format of this object
     * @return true if the CharSequence matches the format for decoding, otherwise false
     * @see dtv.hardware.barcode.IPriceBarcodeFormat#isMatch(CharSequence)
     */
    @Override
    public boolean isMatch(CharSequence argData) {
        // Checks only the length and prefix, not the checksum or the content.
        return ((argData.length() > 1) && (argData.charAt(0) == PRICE));
    }

    /**
     * Sets the local currency to be used by this barcode format.
     * @param argNewValue the new local currency. A null value means to use the default.
     * @see dtv.hardware.barcode.IPriceBarcodeFormat#setLocalCurrency(Currency)
     */
    @Override
    public void setLocalCurrency(Currency argNewValue) {
        localCurrency_ = argNewValue;
    }

    /**
     * Gets the scale to use for the price imbedded within the barcode. The local currency's fraction digit setting is used as the
     * scale. This is done to handle the implied decimal point needed to decode the barcode to a BigDecimal value.
     * @return scale to use for the imbedded price barcode value.
     */
    protected int getPriceScale() {
        return getSafeLocalCurrency().getDefaultFractionDigits();
    }

    /**
     * Returns the local currency set for this barcode format. If no local currency has been set, the default currency is returned.
     * This is done to prevent a NullPointerException.
     * @return the local currency unless one has not been set, then the default currency
     */
    protected Currency getSafeLocalCurrency() {
        // Falls back to the default locale's currency; Currency.getInstance throws if that locale
        // has no country.
        return (localCurrency_ == null) ? Currency.getInstance(Locale.getDefault())
                : localCurrency_;
    }
}
