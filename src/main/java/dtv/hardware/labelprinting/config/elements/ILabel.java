package dtv.hardware.labelprinting.config.elements;

import java.util.List;

/**
 * <code>ILabel</code> is an interface that defines a label.
 */
public interface ILabel extends IHasCoordinates, IHasDimensions, IHasValues {

    /**
     * Adds a field to the label
     *
     * @param argField
     *            Field
     * @return True if field added.
     */
    public boolean addField(IField argField);

    /**
     * Evaluates this label using the source object and returns a
     * newly cloned instance of ILabel
     *
     * @param argSource
     *            Object used to evaluate fields
     * @return New ILabel instance using arg object.
     */
    public ILabel evaluate(Object argSource);

    /**
     * @return The list of IField instances that comprise the label.
     */
    public List<IField> getFields();

    /**
     * @return the name of this label
     */
    public String getName();

    /** @return Flag indicating this label setting is enabled **/
    public boolean isEnabled();

    /**
     * @param argFields
     *            The list of IFields that make up the label.
     */
    public void setFields(List<IField> argFields);

    /**
     * @param argName the name for this label
     */
    public void setName(String argName);
}
