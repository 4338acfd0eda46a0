package dtv.hardware.labelprinting.config;

import dtv.hardware.labelprinting.config.elements.IField;
import dtv.hardware.labelprinting.config.elements.ILabel;
import dtv.hardware.labelprinting.config.elements.Label;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects label properties and field elements, then builds the Label once when it is first
 * requested.
 */
public class LabelConfig
    extends AbstractParentConfig {

    /**
     * Holds the class version id;
     */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the property name used for the name value of the label.
     */
    public static final String NAME_TAG = "name";
    /**
     * Holds the property name used for the width value of the label.
     */
    public static final String WIDTH_TAG = "width";
    /**
     * Holds the property name used for the height value of the label.
     */
    public static final String HEIGHT_TAG = "height";
    /**
     * Holds the property name used for the font value of the label.
     */
    public static final String FONT_TAG = "font";
    /**
     * Holds the property name used for the field value of the label.
     */
    public static final String FIELD_TAG = "field";
    /**
     * Holds the property name used for the x value of the label.
     */
    public static final String X_TAG = "x";
    /**
     * Holds the property name used for the y value of the label.
     */
    public static final String Y_TAG = "y";
    /**
     * Holds the property name used for the enabled value of the label.
     */
    public static final String ENABLED_TAG = "enabled";
    /** Map that stores the label values set during property read. */
    private Map<String, Object> values_ = new HashMap<String, Object>();
    /** List of fields to be printed with label */
    private List<IField> fields_ = new ArrayList<IField>();
    /** Root label object */
    private ILabel label_;

    /**
     * 
     * Answer the label defined by the configuration.
     * 
     * @return ILabel instance
     */
    public ILabel getLabel() {
        // Built once and cached. Values and fields added after the first call are not reflected in
        // the label.
        if (label_ == null) {
            label_ = new Label();

            for (Map.Entry<String, Object> entry : values_.entrySet()) {
                label_.setValue(entry.getKey(), entry.getValue());
            }

            for (IField field : fields_) {
                // Each field gets a back-reference to its owning label before it is added. A field
                // shared between two labels would keep only the last label set.
                field.setValue("label", label_);
                label_.addField(field);
            }
        }
        return label_;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {

        // x and y are stored as strings here, whereas FieldConfig stores them as ints.
        if (argKey.equalsIgnoreCase(NAME_TAG)
                || argKey.equalsIgnoreCase(FONT_TAG)
                || argKey.equalsIgnoreCase(X_TAG)
                || argKey.equalsIgnoreCase(Y_TAG)) {
            setValue(argKey, argValue.toString());
        }
        else if (argKey.equalsIgnoreCase(WIDTH_TAG)
                || argKey.equalsIgnoreCase(HEIGHT_TAG)) {
            // A missing or unparsable width or height becomes 0.
            setValue(argKey, ConfigUtils.toInt(argValue, 0));
        }
        else if (argKey.equalsIgnoreCase(FIELD_TAG)
                && argValue instanceof FieldConfig) {
            // getField is called as soon as the field element arrives, so the field's own children
            // must already have been read by this point.
            fields_.add(((FieldConfig)argValue).getField());
        }
        else if (argKey.equalsIgnoreCase(ENABLED_TAG)) {
            // enabled defaults to true when the value cannot be parsed.
            setValue(argKey, ConfigUtils.toBoolean(argValue, true));
        }
        else {
            warnUnsupported(argKey, argValue);
        }
    }

    /**
     * Store the provided value, based on the provided key, into a map for retrieval when the label is built.
     * @param key - The key used to store the provided value in the map; same key that can be retrieved from the portion of the provided value element.
     * @param value - The object to be stored in the map.
     */
    protected void setValue(String key, Object value) {
        values_.put(key, value);
    }
}
