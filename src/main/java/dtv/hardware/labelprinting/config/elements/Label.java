/*
 * A label holds an ordered list of fields plus a string-keyed map of settings such as name,
 * position, size and enabled. evaluate builds a new Label whose fields are each evaluated against
 * a source object and whose settings are copied entry by entry, so this label serves as a
 * template. Unlike Field, the coordinate and dimension getters return null for a missing key
 * instead of 0, while isEnabled defaults to true.
 */
package dtv.hardware.labelprinting.config.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>Label</code> is an implementation of the ILabel interface.
 */
public class Label implements ILabel {

    private List<IField> fields;

    private Map<String, Object> values;

    /**
     * Creates an empty instance of a Label
     */
    public Label() {

        fields = new ArrayList<IField>();
        values = new HashMap<String, Object>();
    }

    /**
     * Instantiates a new label.
     *
     * @param label
     *            The label to clone
     */
    protected Label(ILabel label) {

        // Each field is rewrapped as a new Field whatever its implementation, so the clone can
        // change its fields' maps without affecting the original.
        fields = new ArrayList<IField>();

        for (IField field : label.getFields()) {
            fields.add(new Field(field));
        }
        // Only the map is copied; the setting objects are shared with the cloned label.
        values = new HashMap<String, Object>(label.getValues());
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.ILabel#addField(dtv.hardware.labelprinting.config.elements.IField)
     */
    @Override
    public boolean addField(IField argField) {
        // Duplicates are allowed and insertion order is kept, which is the order evaluate
        // processes fields in.
        return fields.add(argField);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasValues#contains(java.lang.String)
     */
    @Override
    public boolean contains(String argKey) {
        return values.containsKey(argKey);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.ILabel#evaluate(java.lang.Object)
     */
    @Override
    public final ILabel evaluate(Object argSource) {

        // Uses the public constructor instead of the copy constructor, because the fields must
        // pass through evaluate rather than being copied as configured.
        ILabel label = new Label();

        for (IField field : this.fields) {
            label.addField(field.evaluate(argSource));
        }

        // Settings are copied one by one into the new label's own map, so later setValue calls on
        // either label stay separate.
        for (Map.Entry<String, Object> entry : this.getValues().entrySet()) {
            label.setValue(entry.getKey(), entry.getValue());
        }

        return label;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.ILabel#getFields()
     */
    @Override
    public List<IField> getFields() {
        // The live list is returned, so adding to it changes this label directly.
        return fields;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasDimensions#getHeight()
     */
    @Override
    public final Integer getHeight() {
        // Returns null when no height is set; a non-Integer entry throws ClassCastException.
        return (Integer)values.get("height");
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.ILabel#getName()
     */
    @Override
    public final String getName() {
        return (String)values.get("name");
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasValues#getValue(java.lang.String)
     */
    @Override
    public final Object getValue(String argKey) {
        return values.get(argKey);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasValues#getValues()
     */
    @Override
    public final Map<String, Object> getValues() {
        return values;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasDimensions#getWidth()
     */
    @Override
    public final Integer getWidth() {
        return (Integer)values.get("width");
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasCoordinates#getX()
     */
    @Override
    public final Integer getX() {
        return (Integer)values.get("x");
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasCoordinates#getY()
     */
    @Override
    public final Integer getY() {
        return (Integer)values.get("y");
    }

    /**
     * Any stored value under "enabled" must be a Boolean; a missing key means the label is
     * enabled.
     */
    @Override
    public boolean isEnabled() {
        Object value = values.get("enabled");
        if (value != null) {
            return ((Boolean)value).booleanValue();
        }

        // default to true if not specified
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasValues#remove(java.lang.String)
     */
    @Override
    public final Object remove(String argKey) {
        return values.remove(argKey);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.ILabel#setFields(java.util.List)
     */
    @Override
    public void setFields(List<IField> argFields) {
        // Stores the caller's list itself, so later changes to that list change this label's
        // fields.
        fields = argFields;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.ILabel#setName(java.lang.String)
     */
    @Override
    public final void setName(String argName) {
        // The name lives in the settings map, so evaluate carries it to the new label, and
        // LabelConfiguration.addLabel uses it as the lookup key.
        values.put("name", argName);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasValues#setValue(java.lang.String,
     *      java.lang.Object)
     */
    @Override
    public final void setValue(String argKey, Object argValue) {
        values.put(argKey, argValue);
    }
}
