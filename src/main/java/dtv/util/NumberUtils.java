package dtv.util;

import java.math.BigDecimal;

/**
 * BigDecimal helpers that treat null as no amount.
 */
public final class NumberUtils {

    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private NumberUtils() {
    }

    /** @return the value, or zero for null */
    public static BigDecimal nonNull(BigDecimal argValue) {
        // The other methods here go through this, so null acts as zero in sums and comparisons.
        return argValue == null ? ZERO : argValue;
    }

    /** @return the sum, null counting as zero */
    public static BigDecimal add(BigDecimal argA, BigDecimal argB) {
        return nonNull(argA).add(nonNull(argB));
    }

    /** @return true if the value is zero (false for null) */
    public static boolean isZero(BigDecimal argValue) {
        // signum ignores scale, so 0.00 counts as zero.
        return argValue != null && argValue.signum() == 0;
    }

    /** @return true if the value is null or zero */
    public static boolean isZeroOrNull(BigDecimal argValue) {
        return argValue == null || argValue.signum() == 0;
    }

    /** @return true if the value is below zero (false for null) */
    public static boolean isNegative(BigDecimal argValue) {
        return argValue != null && argValue.signum() < 0;
    }

    /** @return true if the value is above zero (false for null) */
    public static boolean isPositive(BigDecimal argValue) {
        return argValue != null && argValue.signum() > 0;
    }

    /** @return true if a is less than b, null counting as zero */
    public static boolean isLessThan(BigDecimal argA, BigDecimal argB) {
        // compareTo ignores scale, so 1.0 and 1.00 are equal here, unlike with equals.
        return nonNull(argA).compareTo(nonNull(argB)) < 0;
    }

    /** @return true if a is greater than or equal to b, null counting as zero */
    public static boolean isGreaterThanOrEqual(BigDecimal argA, BigDecimal argB) {
        // Two nulls count as equal, so this is true for them.
        return !isLessThan(argA, argB);
    }

    /** @return the integer in the text, or null if there is none */
    public static Integer parseInteger(String argText) {
        // Null text, a non-number or a number out of int range gives null rather than an
        // exception.
        try {
            // Surrounding spaces are dropped, so " 42 " gives 42.
            return Integer.valueOf(argText.trim());
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
