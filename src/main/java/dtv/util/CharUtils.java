package dtv.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * char and char[] helpers.
 */
public final class CharUtils {

    private CharUtils() {
    }

    /** @return the first index of the char, or -1 */
    public static int indexOf(char[] argArray, char argChar) {
        return indexOf(argArray, argChar, 0);
    }

    /** @return the first index of the char at or after <code>argFrom</code>, or -1 */
    public static int indexOf(char[] argArray, char argChar, int argFrom) {
        // A negative start is treated as 0; a start at or past the end finds nothing.
        for (int i = Math.max(0, argFrom); i < argArray.length; i++) {
            if (argArray[i] == argChar) {
                return i;
            }
        }
        return -1;
    }

    /** @return the chars from <code>argStart</code> up to <code>argEnd</code> as a String (see {@link ArrayUtils}) */
    public static String asStringSlice(char[] argArray, int argStart, int argEnd) {
        return new String(ArrayUtils.slice(argArray, argStart, argEnd));
    }

    /** @return the parts between the separators (empty parts kept) */
    public static char[][] split(char[] argArray, char argSeparator) {
        List<char[]> parts = new ArrayList<>();
        int start = 0;
        // After each hit the search resumes one past the separator, so adjacent separators give an
        // empty part.
        for (int i = indexOf(argArray, argSeparator); i >= 0; i = indexOf(argArray, argSeparator, start)) {
            parts.add(ArrayUtils.slice(argArray, start, i));
            start = i + 1;
        }
        // The rest after the last separator is always added: "a,b," gives "a", "b" and "", and an
        // empty array gives one empty part.
        parts.add(ArrayUtils.slice(argArray, start, argArray.length));
        return parts.toArray(new char[0][]);
    }

    /** @return the char without accents or other marks, e.g. 'e' for '\u00e9' */
    public static char removeAccents(char argChar) {
        // NFD splits a letter from its combining marks and puts the letter first; a char with no
        // decomposition comes back unchanged.
        return Normalizer.normalize(String.valueOf(argChar), Normalizer.Form.NFD).charAt(0);
    }
}
