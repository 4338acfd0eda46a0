package dtv.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** @return the current date and time */
    public static Date getNewDate() {
        return new Date();
    }

    /** @return <code>argDate</code> moved by <code>argAmount</code> units of <code>argField</code> */
    public static Date dateAdd(CalendarField argField, int argAmount, Date argDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(argDate);
        // Calendar.add clamps the day where needed: adding one YEAR to 29 Feb 2024 gives 28 Feb
        // 2025. The default time zone is used.
        cal.add(argField.getCalendarField(), argAmount);
        return cal.getTime();
    }

    /**
     * Parses a card expiration date "YYMM" (year 20YY).
     * @return the last day of that month at midnight, or null if the text is no such date
     */
    public static Date parseMsrDate(String argYymm) {
        if (argYymm == null || argYymm.length() != 4 || !StringUtils.isDigit(argYymm)) {
            return null;
        }
        int month = Integer.parseInt(argYymm.substring(2));
        if (month < 1 || month > 12) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is at midnight.
        cal.clear();
        cal.set(2000 + Integer.parseInt(argYymm.substring(0, 2)), month - 1, 1);
        // Example: "2402" gives 29 Feb 2024, and "2502" gives 28 Feb 2025.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }
}
