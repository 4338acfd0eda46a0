package dtv.util;

import java.util.Arrays;

/**
 * Array helpers. Slices take Python-style indexes: a negative index counts from the end, and
 * indexes past either end are clamped.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** @return the arrays one after the other in a new array (null arrays count as empty) */
    public static byte[] combine(byte[]... argArrays) {
        int len = 0;
        for (byte[] a : argArrays) {
            len += a == null ? 0 : a.length;
        }
        byte[] result = new byte[len];
        int pos = 0;
        for (byte[] a : argArrays) {
            if (a != null) {
                System.arraycopy(a, 0, result, pos, a.length);
                pos += a.length;
            }
        }
        return result;
    }

    /** @return the elements of both arrays in a new array of the first one's type */
    public static <T> T[] combine(T[] argFirst, T[] argSecond) {
        // The result has the first array's runtime type; arraycopy throws ArrayStoreException for
        // elements of the second that do not fit it.
        T[] result = Arrays.copyOf(argFirst, argFirst.length + argSecond.length);
        System.arraycopy(argSecond, 0, result, argFirst.length, argSecond.length);
        return result;
    }

    /** @return the bytes from <code>argStart</code> up to <code>argEnd</code> (see class note) */
    public static byte[] slice(byte[] argArray, int argStart, int argEnd) {
        int start = index(argStart, argArray.length);
        // An end before the start gives an empty array, not an error. e.g. 5 bytes from -2 to 10
        // give the last 2.
        return Arrays.copyOfRange(argArray, start, Math.max(start, index(argEnd, argArray.length)));
    }

    /** @return the chars from <code>argStart</code> up to <code>argEnd</code> (see class note) */
    public static char[] slice(char[] argArray, int argStart, int argEnd) {
        int start = index(argStart, argArray.length);
        return Arrays.copyOfRange(argArray, start, Math.max(start, index(argEnd, argArray.length)));
    }

    /** @return the elements' texts as "[a, b]" */
    public static String toString(Object[] argArray) {
        return Arrays.toString(argArray);
    }

    /** Appends the bytes as two-digit hex numbers separated by spaces. */
    public static void toString(StringBuilder argOut, byte[] argBytes) {
        argOut.append(toString(argBytes, 16, true));
    }

    /** Appends the bytes as two-digit hex numbers separated by spaces. */
    public static void toString(StringBuffer argOut, byte[] argBytes) {
        argOut.append(toString(argBytes, 16, true));
    }

    /**
     * Appends the bytes (unsigned) as numbers in the radix, separated by spaces; with
     * <code>argPad</code> each is zero-padded to the width of 255 in that radix.
     */
    public static void toString(StringBuffer argOut, byte[] argBytes, int argRadix, boolean argPad) {
        argOut.append(toString(argBytes, argRadix, argPad));
    }

    private static String toString(byte[] argBytes, int argRadix, boolean argPad) {
        if (argBytes == null) {
            return "null";
        }
        // The pad width is the number of digits of 255 in the radix: 2 for hex, 3 for decimal, 8
        // for binary.
        int width = argPad ? Integer.toString(255, argRadix).length() : 0;
        StringBuilder sb = new StringBuilder();
        for (byte b : argBytes) {
            // & 0xFF reads the byte as unsigned, so -1 prints as FF and not -1.
            String s = Integer.toString(b & 0xFF, argRadix).toUpperCase();
            sb.append(sb.length() == 0 ? "" : " ").append(StringUtils.leftPadZeros(s, width));
        }
        return sb.toString();
    }

    /** Resolves a Python-style slice index against a length. */
    static int index(int argIndex, int argLength) {
        int i = argIndex < 0 ? argLength + argIndex : argIndex;
        // e.g. with length 5: -2 gives 3, -9 gives 0 and 7 gives 5.
        return Math.max(0, Math.min(argLength, i));
    }
}
