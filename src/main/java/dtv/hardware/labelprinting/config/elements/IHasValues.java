package dtv.hardware.labelprinting.config.elements;

import java.util.Map;

/**
 * <code>IHasValues</code> is an interface that allows for the association of
 * values to objects.
 */
public interface IHasValues {

    /**
     * Checks if this IHasValues contains a value with the given key
     *
     * @param argKey
     *            The key to check
     * @return True if the key is found, false otherwise
     */
    public boolean contains(String argKey);

    /**
     * Gets the value for this key
     *
     * @param argKey
     *            The key to retrieve a value for
     * @return The value associated with the key.
     */
    public Object getValue(String argKey);

    /**
     * Gets the Values.
     *
     * @return The Values.
     */
    public Map<String, Object> getValues();

    /**
     * Removes a value
     *
     * @param argKey
     *            The key to remove the value for.
     * @return The value associated with the key
     */
    public Object remove(String argKey);

    /**
     * Sets a value for the key
     *
     * @param argKey
     *            The key
     * @param argValue
     *            The object to associate with the key
     */
    public void setValue(String argKey, Object argValue);

}
