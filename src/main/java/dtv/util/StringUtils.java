package dtv.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

/**
 * String helpers. Slices take Python-style indexes: a negative index counts from the end, and
 * indexes past either end are clamped.
 */
public final class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

    private StringUtils() {
    }

    /** @return true for null or "" */
    public static boolean isEmpty(CharSequence argValue) {
        return argValue == null || argValue.length() == 0;
    }

    /** @return the text of the object, "" for null */
    public static String nonNull(Object argValue) {
        return argValue == null ? "" : argValue.toString();
    }

    /** @return true if the text is not empty and holds only digits */
    public static boolean isDigit(String argValue) {
        // Character.isDigit also accepts digits of other scripts, not only 0-9.
        return !isEmpty(argValue) && argValue.chars().allMatch(Character::isDigit);
    }

    /** @return true if the text is a decimal number as read by {@link java.math.BigDecimal} */
    public static boolean isNumber(String argValue) {
        // Signs and exponents such as "-1E3" count; surrounding spaces do not. Null throws
        // NullPointerException here, which gives false.
        try {
            new java.math.BigDecimal(argValue);
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /** @return true if the text looks like one e-mail address */
    public static boolean isValidEmailAddress(String argValue) {
        return argValue != null && EMAIL.matcher(argValue).matches();
    }

    /** @return the character repeated <code>argCount</code> times */
    public static String fill(char argChar, int argCount) {
        return fill(String.valueOf(argChar), argCount);
    }

    /** @return the text repeated <code>argCount</code> times */
    public static String fill(String argText, int argCount) {
        // A count of zero or less gives "", so the padding helpers may pass a negative shortfall
        // when the text is already wide enough.
        return argCount <= 0 ? "" : argText.repeat(argCount);
    }

    /** @return the text centred in <code>argWidth</code> columns, padded with <code>argFill</code> */
    public static String center(String argText, int argWidth, String argFill) {
        int pad = Math.max(0, argWidth - argText.length());
        // An odd padding puts the extra fill on the right: "abc" in 6 gives 1 left, 2 right. A
        // fill longer than one character makes the result wider than argWidth.
        return fill(argFill, pad / 2) + argText + fill(argFill, pad - pad / 2);
    }

    /** Pads the buffer on the left with <code>argChar</code> up to <code>argLength</code>. */
    public static void leftPad(StringBuffer argBuffer, int argLength, char argChar) {
        // A buffer already that long or longer is left unchanged.
        argBuffer.insert(0, fill(argChar, argLength - argBuffer.length()));
    }

    /** @return the text right-aligned in at least <code>argLength</code> columns */
    public static String leftPadSpaces(String argText, int argLength) {
        // Longer texts are returned whole, never cut.
        return fill(' ', argLength - argText.length()) + argText;
    }

    /** @return the text left-aligned in at least <code>argLength</code> columns */
    public static String rightPadSpaces(String argText, int argLength) {
        return argText + fill(' ', argLength - argText.length());
    }

    /** @return the text padded on the left with zeros to at least <code>argLength</code> */
    public static String leftPadZeros(String argText, int argLength) {
        return fill('0', argLength - argText.length()) + argText;
    }

    /** @return the number padded on the left with zeros to at least <code>argLength</code> */
    public static String leftPadZeros(int argValue, int argLength) {
        return leftPadZeros(String.valueOf(argValue), argLength);
    }

    /** @return the first <code>argCount</code> characters ("" for null) */
    public static String left(String argText, int argCount) {
        // Clamped to 0 because a negative end would count from the end in slice.
        return slice(nonNull(argText), 0, Math.max(0, argCount));
    }

    /** @return the last <code>argCount</code> characters ("" for null) */
    public static String right(String argText, int argCount) {
        String s = nonNull(argText);
        // A count beyond the length gives the whole text.
        return s.substring(Math.max(0, s.length() - argCount));
    }

    /** @return the characters from <code>argStart</code> up to <code>argEnd</code> (see class note) */
    public static String slice(String argText, int argStart, int argEnd) {
        int len = argText.length();
        int start = ArrayUtils.index(argStart, len);
        // Taking the larger of start and end gives "" instead of an exception when the end lies
        // before the start: slice("abcdef", 4, 2) is "".
        return argText.substring(start, Math.max(start, ArrayUtils.index(argEnd, len)));
    }

    /** @return the text with all whitespace removed */
    public static String pack(String argText) {
        // Null gives "".
        return nonNull(argText).replaceAll("\\s+", "");
    }

    /** @return the parts between the separators (empty parts kept; an empty text gives one "") */
    public static String[] split(String argText, char argSeparator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        // Each search resumes after the last separator. "a,,b" gives "a", "", "b" and a trailing
        // separator gives a trailing "", unlike String.split, which drops trailing empties and
        // takes a regex.
        for (int i = argText.indexOf(argSeparator); i >= 0; i = argText.indexOf(argSeparator, start)) {
            parts.add(argText.substring(start, i));
            start = i + 1;
        }
        parts.add(argText.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * Splits a text in two at the last space that lets the first line fit in
     * <code>argMaxLength</code> (or hard at that length if there is none).
     */
    public static CharSequence[] splitTo2Lines(String argText, int argMaxLength) {
        if (argText.length() <= argMaxLength) {
            return new CharSequence[] {argText, ""};
        }
        // A space exactly at argMaxLength is found too, so the first line can be exactly that
        // long, with the space dropped.
        int cut = argText.lastIndexOf(' ', argMaxLength);
        // A space at 0 or none at all cuts hard with nothing dropped: "hello world" at 7 gives
        // "hello", "world"; "abcdefghij" at 4 gives "abcd", "efghij". The second line is not
        // limited.
        int next = cut > 0 ? cut + 1 : (cut = argMaxLength);
        return new CharSequence[] {argText.substring(0, cut), argText.substring(next)};
    }

    /** @return the elements' texts joined with the separator */
    public static String join(Object[] argParts, String argSeparator) {
        return join(Arrays.asList(argParts), argSeparator);
    }

    /** @return <code>argCount</code> elements from <code>argStart</code> joined with the separator */
    public static String join(Object[] argParts, String argSeparator, int argStart, int argCount) {
        // A range past the end of the array throws IndexOutOfBoundsException.
        return join(Arrays.asList(argParts).subList(argStart, argStart + argCount), argSeparator);
    }

    /** @return the elements' texts joined with the separator */
    public static String join(Iterable<?> argParts, String argSeparator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : argParts) {
            // Null elements show as "null".
            sb.append(first ? "" : argSeparator).append(o);
            first = false;
        }
        return sb.toString();
    }

    /** Replaces, in place, every occurrence of <code>argOld</code> with <code>argNew</code>. */
    public static void replaceAll(StringBuffer argBuffer, String argOld, String argNew) {
        // The search resumes after the inserted text, so a replacement that contains the old text,
        // such as "&" to "&amp;", is not replaced again.
        for (int i = argBuffer.indexOf(argOld); i >= 0; i = argBuffer.indexOf(argOld, i + argNew.length())) {
            argBuffer.replace(i, i + argOld.length(), argNew);
        }
    }

    /** Escapes, in place, the HTML special characters and turns line ends into &lt;br&gt;. */
    public static void toHtml(StringBuffer argBuffer) {
        // "&" must go first; otherwise the "&" of the later entities would be escaped again,
        // giving "&amp;lt;".
        replaceAll(argBuffer, "&", "&amp;");
        replaceAll(argBuffer, "<", "&lt;");
        replaceAll(argBuffer, ">", "&gt;");
        replaceAll(argBuffer, "\"", "&quot;");
        replaceAll(argBuffer, "\n", "<br>");
    }

    /** @return the text with Java escapes (\n, \t, \\, \u001b, octal) turned into characters */
    public static String unescape(String argText) {
        return StringEscapeUtils.unescapeJava(argText);
    }

    /** @return the text in printable ASCII, control and non-ASCII characters as Java escapes */
    public static String toEscapedAscii(String argText) {
        return StringEscapeUtils.escapeJava(argText);
    }

    /** @return the UTF-8 bytes of the text */
    public static byte[] getBytes(String argText) {
        // UTF-8 always, whatever the platform's default charset.
        return argText.getBytes(StandardCharsets.UTF_8);
    }
}
