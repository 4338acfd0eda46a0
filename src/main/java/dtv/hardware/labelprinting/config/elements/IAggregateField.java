package dtv.hardware.labelprinting.config.elements;

/**
 * Builds one string from a source object. Field.evaluate ignores a null return and keeps the
 * earlier value.
 */
public interface IAggregateField {

    /** Retrieve the contents of the field from the object provided.
     *
     * @param argSource
     *            The object the aggregate is being evaluated against
     * @return The String contents for the field
     */
    public String getContents(Object argSource);
    
}
