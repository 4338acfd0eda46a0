package dtv.util;

/**
 * Something that takes named parameters, e.g. from configuration.
 */
public interface IHasParameters {

    /**
     * The value is an Object, so each implementation converts it for the names it knows.
     */
    void setParameter(String argName, Object argValue);
}
