package dtv.util;

/**
 * Named configuration values, each read with a default of the wanted type.
 */
public interface IValueContainer {

    /** The value of the name, or the default if there is none; a missing value counts as required. */
    <V> V get(String argName, V argDefault);

    /**
     * The value of the name, or the default if there is none.
     *
     * @param argRequired whether a missing value is worth a warning
     */
    <V> V get(String argName, V argDefault, boolean argRequired);
}
