package dtv.hardware.barcode;

import dtv.util.StringUtils;

import java.math.BigDecimal;

/**
 * A Price Barcode format that disguises each digit with a letter.
 *
 */
@SuppressWarnings("nls")
public class Store21PriceBarcodeFormat extends PriceBarcodeFormat implements IPriceBarcodeFormat {

    /** String with each "disguise" character we will use when we encode */
    private static final String ENCODED_CHAR_SET = "bsutzqmeja";

    /** String with each native character */
    private static final String DECODED_CHAR_SET = "0123456789";

    /**
     * Decode the barcode and return the price
     */
    public BigDecimal decode(String argData) throws IllegalArgumentException {
        argData = argData.toLowerCase(); // BarcodeTranslator.decode upper-cases its input
        if (!verifyChecksum(argData)) {
            throw new IllegalArgumentException("bad checksum");
        }

        // The last character is the check character, so only the leading characters carry the
        // price.
        String argNumber = argData.substring(0, argData.length() - 1);
        StringBuffer sb = new StringBuffer(argNumber);

        try {
            for (int i = 0; i < sb.length(); i++) {
                // A character outside the disguise set gives indexOf -1, and charAt(-1) throws;
                // the catch turns that into a NumberFormatException naming the undecoded text.
                sb.setCharAt(i, decodeChar(sb.charAt(i)));
            }
        } catch (Exception ex) {
            NumberFormatException nfex = new NumberFormatException(argNumber);
            nfex.initCause(ex);

            throw nfex;
        }
        // The decoded digits are the price in minor units; with a scale of 2, "1250" becomes
        // 12.50.
        long unscaledPriceLong = Long.parseLong(sb.toString());
        return BigDecimal.valueOf(unscaledPriceLong, getPriceScale());
    }

    /**
     * Encode the passed price as a barcode.
     */
    public String encode(BigDecimal argPrice) {
        // Shifting by the price scale makes the value whole, so 12.50 at scale 2 becomes 1250;
        // longValue drops any further fraction.
        BigDecimal unscaledBigDecimal = argPrice.movePointRight(getPriceScale());
        StringBuffer sb = new StringBuffer(7);
        // A pad length of 0 means the digits are used as they are, so the code length follows the
        // size of the price.
        sb.append(encodeLong(unscaledBigDecimal.longValue(), 0));
        // The check character is computed over the disguised digits already in the buffer and
        // appended last, so decode can strip it off.
        sb.append(getCheckSum(sb));
        return sb.toString();
    }

    public boolean isMatch(CharSequence argS) {
        // The characters are checked before the checksum, which decodes every character.
        argS = argS.toString().toLowerCase(); // BarcodeTranslator.decode upper-cases its input
        for (int i = 0; i < argS.length(); i++) {
            if (!isValidChar(argS.charAt(i))) { //lookup the chars and see if we do not match the ENCODED ones
                return false;
            }
        }

        return verifyChecksum(argS);
    }

    /**
     * Decode a character from the encoded set to the regular set
     * @param argChar a char
     * @return char that is in the native charset
     */
    private char decodeChar(char argChar) {
        // Only characters from the disguise set map back; any other character makes indexOf return
        // -1 and charAt throw.
        return DECODED_CHAR_SET.charAt(ENCODED_CHAR_SET.indexOf(argChar));
    }

    /**
     * Encode a character from the native set to the encoded characters
     * @param argChar char
     * @return char that is in the encoded charset
     */
    private char encodeChar(char argChar) {
        // Only the characters 0 to 9 map; a minus sign from a negative price makes this throw.
        return ENCODED_CHAR_SET.charAt(DECODED_CHAR_SET.indexOf(argChar));
    }

    /**
     * Encode a number into our disguised characters
     * @param argNumber long to disguise
     * @param argLength desired length
     * @return String of disguised encoded rep long
     */
    private String encodeLong(long argNumber, int argLength) {
        StringBuffer sb = new StringBuffer(Long.toString(argNumber));
        StringUtils.leftPad(sb, argLength, '0');
        for (int i = 0; i < sb.length(); i++) {
            sb.setCharAt(i, encodeChar(sb.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Calculate the checksum character for a string of characters.
     * @param ccNum A string or character sequence that contains at least 1 character from the encoded character set.
     *        Each character extracted from this sequence will be decoded and the Luhn algorithm will be run on the
     *        numeric value.
     *
     * @return The encoded character corresponding to the missing digit necessary to make the sum of the Luhn algorithm
     *         divisible by 10.
     */
    private char getCheckSum(CharSequence ccNum) {
        // An empty sequence gives a sum of 0, so its check character is the disguise of 0.
        int len = ccNum.length();
        int number[] = new int[len];

        // This loop creates an array of the numeric values for the digits
        // that we are running the Luhn algorithm on.
        for (int i = len - 1; i >= 0; i--) {
            number[i] = Integer.parseInt(String.valueOf(decodeChar(ccNum.charAt(i))));
        }

        /* Take the sum of all the digits. */
        int sum = 0;
        for (int i = 0; i < len; i++) {
            int digit = number[i];
            // Even positions are doubled counting from the left, not from the check digit as in
            // the usual Luhn layout; i == 0 is already covered by i % 2 == 0.
            if (i == 0 || (i % 2 == 0)) {
                digit = digit * 2;
                // A doubled digit above 9 has its digits summed; 7 doubles to 14 and adds 1 + 4 =
                // 5.
                sum += (digit / 10) + (digit % 10);
            } else {
                sum += digit;
            }
        }

        char c;
        int lsdigit = sum % 10;
        // The check digit brings the total up to a multiple of 10; a sum of 23 gives 7, and a sum
        // of 30 gives 0.
        if (lsdigit != 0) {
            c = Integer.toString(10 - lsdigit).charAt(0);
        } else {
            c = Integer.toString(lsdigit).charAt(0);
        }

        // The check digit is returned disguised, like the digits it protects.
        return encodeChar(c);
    }

    /**
     * See if the char passed is in our encoded char set.
     * @param c char to lookup
     * @return boolean yes or no
     */
    private boolean isValidChar(char c) {
        switch (c) {
            case 'a':
            case 'b':
            case 'e':
            case 'j':
            case 'm':
            case 'q':
            case 's':
            case 't':
            case 'u':
            case 'z':
                return true;
            default:
                return false;
        }
    }

    /**
     * Validate the checksum is correct for our string
     * @param argData the encoded string
     * @return boolean true or false
     */
    private boolean verifyChecksum(CharSequence argData) {
        // Drop off the last character
        CharSequence temp = argData.subSequence(0, argData.length() - 1);

        // Get the checksum character
        char checksumChar = getCheckSum(temp);

        // Verify that the checksum character matches the dropped off last character
        return (checksumChar == argData.charAt(argData.length() - 1));
    }

}
