package dtv.util;

/**
 * Tests for Arabic text.
 */
public final class ArabicCharUtils {

    private ArabicCharUtils() {
    }

    /** @return true if the text holds at least one Arabic-script character */
    public static boolean isArabic(String argText) {
        // Works on code points, so characters outside the Basic Multilingual Plane are classed
        // correctly.
        return argText != null
                && argText.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.ARABIC);
    }

    /**
     * @return true if the text is a number: it holds a digit (Western or Arabic-Indic) and only
     *         digits, signs and decimal or group separators
     */
    public static boolean isArabicNumber(String argText) {
        // A digit is required, so "+" or "," alone is not a number. Character.isDigit also takes
        // digits of other scripts, and "50%" passes.
        return argText != null && argText.chars().anyMatch(Character::isDigit)
                && argText.chars().allMatch(c -> Character.isDigit(c) || "+-.,%\u066A\u066B\u066C".indexOf(c) >= 0);
    }
}
