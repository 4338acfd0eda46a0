package dtv.util;

/**
 * The Luhn (mod 10) check digit over a string of decimal digits.
 */
public final class Mod10 {

    private Mod10() {
    }

    /** Appends the check digit for the digits in the buffer. */
    public static void addChecksum(StringBuffer argBuffer) {
        // The new digit will be rightmost, so the current rightmost digit is doubled, and the
        // outer % 10 turns 10 into 0. Example: "7992739871" sums to 67 and gets "3".
        argBuffer.append((char) ('0' + (10 - sum(argBuffer, true) % 10) % 10));
    }

    /**
     * Checks the trailing check digit.
     * @throws IllegalArgumentException if it is wrong or the data holds a non-digit
     */
    public static void verifyChecksum(String argData) {
        // Here the rightmost digit is the check digit and is not doubled; a valid number sums to a
        // multiple of 10.
        if (argData.length() < 2 || sum(argData, false) % 10 != 0) {
            throw new IllegalArgumentException("bad checksum: " + argData);
        }
    }

    /** Luhn sum from the right; <code>argDoubleFirst</code> doubles the rightmost digit. */
    private static int sum(CharSequence argData, boolean argDoubleFirst) {
        int sum = 0;
        boolean dbl = argDoubleFirst;
        for (int i = argData.length() - 1; i >= 0; i--) {
            int d = Character.digit(argData.charAt(i), 10);
            if (d < 0) {
                throw new IllegalArgumentException("not a digit: '" + argData.charAt(i) + "'");
            }
            d = dbl ? d * 2 : d;
            // A doubled digit above 9 adds its two digits: 8 doubled is 16, which adds 7.
            sum += d / 10 + d % 10;
            dbl = !dbl;
        }
        return sum;
    }
}
