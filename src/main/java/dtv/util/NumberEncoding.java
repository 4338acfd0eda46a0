package dtv.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Writes numbers and dates as fixed-width base-36 text (digits and upper-case letters) and adds or
 * checks a trailing check character, for short barcodes.
 */
public final class NumberEncoding {

    private static final int RADIX = 36;

    private NumberEncoding() {
    }

    /**
     * Encodes a non-negative number as exactly <code>argLength</code> base-36 characters.
     * @throws IllegalArgumentException if the number is negative or does not fit
     */
    public static String encodeLong(long argValue, int argLength) {
        String s = Long.toString(argValue, RADIX).toUpperCase();
        // Negatives are checked apart from the length, because their text carries a minus sign.
        // Example: 35 with length 2 gives "0Z", and 36 gives "10".
        if (argValue < 0 || s.length() > argLength) {
            throw new IllegalArgumentException(argValue + " does not fit in " + argLength + " characters");
        }
        return StringUtils.fill('0', argLength - s.length()) + s;
    }

    /**
     * Decodes base-36 text (either case).
     * @throws NumberFormatException if the text is not base-36
     */
    public static long decodeLong(String argValue) {
        return Long.parseLong(argValue, RADIX);
    }

    /** Encodes the calendar day of a date (its yyyyMMdd number) in <code>argLength</code> characters. */
    public static String encodeDate(Date argDate, int argLength) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(argDate);
        // 15 Mar 2024 gives 20240315, which is written "C1TIZ". Dates up to year 6046 fit in 5
        // characters.
        long day = cal.get(Calendar.YEAR) * 10000L + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        return encodeLong(day, argLength);
    }

    /**
     * Decodes a date written by {@link #encodeDate(Date, int)}; the result is at midnight.
     * @throws IllegalArgumentException if the text is no valid date
     */
    public static Date decodeDate(String argValue) {
        long day = decodeLong(argValue);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // With leniency off, getTime throws for a day like 20241301 or 20240230 instead of rolling
        // it into the next month. A NumberFormatException from decodeLong is also an
        // IllegalArgumentException.
        cal.setLenient(false);
        cal.set((int) (day / 10000), (int) (day / 100 % 100) - 1, (int) (day % 100));
        return cal.getTime();
    }

    /** Appends a Luhn mod 36 check character computed over the whole buffer. */
    public static void addChecksum(StringBuffer argBuffer) {
        // The new character will be rightmost with factor 1, so the current rightmost character
        // gets factor 2. The outer % 36 turns 36 into 0.
        argBuffer.append(toChar((RADIX - luhnSum(argBuffer, 2) % RADIX) % RADIX));
    }

    /**
     * Checks the Luhn mod 36 check character at the end of the data.
     * @throws IllegalArgumentException if it is wrong
     */
    public static void verifyChecksum(String argData) {
        // The check character itself gets factor 1, and valid data sums to a multiple of 36.
        if (argData.length() < 2 || luhnSum(argData, 1) % RADIX != 0) {
            throw new IllegalArgumentException("bad checksum: " + argData);
        }
    }

    /** Appends a check character that is the XOR of all character values, modulo 36. */
    public static void addXorChecksum(StringBuffer argBuffer) {
        argBuffer.append(toChar(xor(argBuffer, argBuffer.length())));
    }

    /**
     * Checks the XOR check character at the end of the data.
     * @throws IllegalArgumentException if it is wrong
     */
    public static void verifyXorChecksum(String argData) {
        int last = argData.length() - 1;
        // Fewer than two characters fail. The check character is compared with the XOR of all the
        // characters before it.
        if (last < 1 || xor(argData, last) != value(argData.charAt(last))) {
            throw new IllegalArgumentException("bad checksum: " + argData);
        }
    }

    /** Luhn mod N sum from the right; the rightmost character gets <code>argFactor</code>. */
    private static int luhnSum(CharSequence argData, int argFactor) {
        int sum = 0;
        int factor = argFactor;
        for (int i = argData.length() - 1; i >= 0; i--) {
            int addend = factor * value(argData.charAt(i));
            // A doubled value of 36 or more adds its two base-36 digits: 'Z' (35) doubled is 70,
            // which adds 1 + 34 = 35.
            sum += addend / RADIX + addend % RADIX;
            // Alternates the factor between 1 and 2.
            factor = 3 - factor;
        }
        return sum;
    }

    private static int xor(CharSequence argData, int argEnd) {
        int x = 0;
        for (int i = 0; i < argEnd; i++) {
            x ^= value(argData.charAt(i));
        }
        // An XOR of values up to 35 can reach 63, hence the % 36: 35 ^ 28 = 63 gives 27.
        return x % RADIX;
    }

    private static int value(char argChar) {
        // Either case is accepted, so lower-case data verifies too.
        int v = Character.digit(argChar, RADIX);
        if (v < 0) {
            throw new IllegalArgumentException("invalid character '" + argChar + "'");
        }
        return v;
    }

    private static char toChar(int argValue) {
        // forDigit gives lower case; upper case matches the output of encodeLong.
        return Character.toUpperCase(Character.forDigit(argValue, RADIX));
    }
}
