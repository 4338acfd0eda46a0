package dtv.util;

import java.util.Calendar;

/**
 * A field of a calendar date, for date arithmetic in {@link DateUtils}.
 */
public enum CalendarField {
    /**
     * Each constant carries the Calendar field number that DateUtils.dateAdd passes to
     * Calendar.add.
     */
    YEAR(Calendar.YEAR);

    private final int field_;

    CalendarField(int argField) {
        field_ = argField;
    }

    /** @return the matching {@link Calendar} field number */
    public int getCalendarField() {
        return field_;
    }
}
