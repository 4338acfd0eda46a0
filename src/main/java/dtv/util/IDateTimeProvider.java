package dtv.util;

import java.util.Date;

/**
 * Supplies the date and time that a rule is evaluated at (e.g. a transaction's date).
 */
@FunctionalInterface
public interface IDateTimeProvider {

    /**
     * Lets a rule use a date such as a transaction's instead of the clock.
     */
    Date getDate();
}
