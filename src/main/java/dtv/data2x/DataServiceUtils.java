package dtv.data2x;

/**
 * Helpers for showing stored data.
 */
public final class DataServiceUtils {

    private DataServiceUtils() {}

    /**
     * Masks a value with '*', leaving argExposeLength characters readable at its end (or at its
     * start when argExposeEnd is false); e.g. ("4111111111111111", 4, true) gives
     * "************1111". A null value gives null.
     */
    public static String toObscuredString(Object argValue, int argExposeLength, boolean argExposeEnd) {
        if (argValue == null) {
            return null;
        }
        String s = argValue.toString();
        // The exposed count is clamped to 0..length. For example, ("1234", 6, true) gives "1234",
        // and a negative count masks everything.
        int shown = Math.max(0, Math.min(argExposeLength, s.length()));
        StringBuilder sb = new StringBuilder(s.length());
        if (!argExposeEnd) {
            sb.append(s, 0, shown);
        }
        for (int i = shown; i < s.length(); i++) {
            sb.append('*');
        }
        if (argExposeEnd) {
            sb.append(s, s.length() - shown, s.length());
        }
        return sb.toString();
    }
}
