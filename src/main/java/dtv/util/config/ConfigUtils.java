package dtv.util.config;

import java.math.BigDecimal;

/**
 * Reads plain values out of config objects and config text.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * @param argValue a text such as "true" or "N"; null gives false
     * @return the boolean it stands for
     */
    public static boolean asBool(String argValue) {
        // Same as toBoolean with default false, so text in neither word list, such as "2", also
        // gives false.
        return toBoolean(argValue, false);
    }

    /**
     * @param argValue a config object or a text: true, yes, y, on, 1 / false, no, n, off, 0 (any case)
     * @return the boolean; false for null or other text
     */
    public static boolean toBoolean(Object argValue) {
        return toBoolean(argValue, false);
    }

    /**
     * @param argValue a config object or a text (see {@link #toBoolean(Object)})
     * @param argDefault the result for null or text that is no boolean
     * @return the boolean
     */
    public static boolean toBoolean(Object argValue, boolean argDefault) {
        // A BooleanConfig answers for itself, before its text is looked at.
        if (argValue instanceof BooleanConfig) {
            return ((BooleanConfig) argValue).getBoolean();
        }
        if (argValue != null) {
            // Trimming and lower-casing make " Yes " and "ON" match the lists below.
            String s = argValue.toString().trim().toLowerCase();
            if (s.equals("true") || s.equals("yes") || s.equals("y") || s.equals("on") || s.equals("1")) {
                return true;
            }
            if (s.equals("false") || s.equals("no") || s.equals("n") || s.equals("off") || s.equals("0")) {
                return false;
            }
        }
        // Reached for null and for text in neither list, such as "maybe".
        return argDefault;
    }

    /**
     * @param argValue an integer config or decimal text
     * @return the int
     * @throws ConfigException if the value is missing or no integer
     */
    public static int toInt(IConfigObject argValue) {
        if (argValue instanceof IntegerConfig) {
            return ((IntegerConfig) argValue).getInteger();
        }
        try {
            // A null argValue throws NullPointerException here, and the catch wraps it too, so a
            // missing value and bad text both give ConfigException.
            return Integer.parseInt(argValue.toString().trim());
        }
        catch (RuntimeException ex) {
            throw new ConfigException("not an integer [" + argValue + "] @@ "
                    + ((argValue == null) ? null : argValue.getSourceDescription()), ex);
        }
    }

    /**
     * @param argValue an integer config or decimal text
     * @param argDefault the result for a missing value or one that is no integer
     * @return the int
     */
    public static int toInt(IConfigObject argValue, int argDefault) {
        // Only ConfigException is caught, and toInt wraps every failure as one, so null and bad
        // text both give the default.
        try {
            return toInt(argValue);
        }
        catch (ConfigException ex) {
            return argDefault;
        }
    }

    /**
     * @param argValue decimal text
     * @return the number, or null for a missing value
     * @throws ConfigException if the text is no number
     */
    public static BigDecimal toBigDecimal(IConfigObject argValue) {
        // A missing value gives null here, unlike toInt, which throws.
        if (argValue == null) {
            return null;
        }
        try {
            // The scale is kept, so "1.50" stays 1.50 with scale 2.
            return new BigDecimal(argValue.toString().trim());
        }
        catch (NumberFormatException ex) {
            throw new ConfigException("not a number [" + argValue + "] @@ " + argValue.getSourceDescription(), ex);
        }
    }

    /**
     * @param argValue a class config, or text naming a class
     * @param <T> the type the class is expected to extend
     * @return the class config
     */
    @SuppressWarnings("unchecked")
    public static <T> ClassConfig<T> toClassConfig(IConfigObject argValue) {
        // The cast to T is unchecked, so a wrong type shows only when the class is used.
        if (argValue instanceof ClassConfig) {
            return (ClassConfig<T>) argValue;
        }
        // Text is wrapped with its source place, so errors point at the config line; null throws
        // NullPointerException.
        ClassConfig<T> c = new ClassConfig<>(argValue.toString());
        c.setSourceInfo(argValue.getSourceUrl(), argValue.getSourceLineNumber());
        return c;
    }
}
