package dtv.hardware.labelprinting.config;

import dtv.hardware.labelprinting.config.elements.Field;
import dtv.hardware.labelprinting.config.elements.IField;
import dtv.i18n.FormattableFactory;
import dtv.i18n.OutputContextType;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects field properties while the configuration is read and copies them onto a Field when the
 * field is first requested.
 */
public class FieldConfig
    extends AbstractParentConfig {

    /**
     * Holds the serial version UID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the property name used for the [name] value of the field.
     */
    public static final String NAME_TAG = "name";
    /**
     * Holds the property name used for the [width] value of the field. 
     */
    public static final String WIDTH_TAG = "width";
    /**
     * Holds the property name used for the [height] value of the field. 
     */
    public static final String HEIGHT_TAG = "height";
    /**
     * Holds the property name used for the [barcodeWidth] value of the field. 
     */
    public static final String BARCODE_WIDTH_TAG = "barcodeWidth";
    /**
     * Holds the property name used for the [barcodeHeight] value of the field. 
     */
    public static final String BARCODE_HEIGHT_TAG = "barcodeHeight";
    /**
     * Holds the property name used for the [barcodeRatio] value of the field. 
     */
    public static final String BARCODE_RATIO_TAG = "barcodeRatio";
    /**
     * Holds the property name used for the [x] value of the field. 
     */
    public static final String X_TAG = "x";
    /**
     * Holds the property name used for the [y] value of the field. 
     */
    public static final String Y_TAG = "y";
    /**
     * Holds the property name used for the [method] value of the field. 
     */
    public static final String METHOD_TAG = "method";
    /**
     * Holds the property name used for the [value] value of the field. 
     */
    public static final String VALUE_TAG = "value";
    /**
     * Holds the property name used for the [align] value of the field. 
     */
    public static final String ALIGN_TAG = "align";
    /**
     * Holds the property name used for the [orientation] value of the field. 
     */
    public static final String ORIENTATION_TAG = "orientation";
    /**
     * Holds the property name used for the [formatter] value of the field. 
     */
    public static final String FORMATTER_TAG = "formatter";
    /**
     * Holds the property name used for the [font] value of the field. 
     */
    public static final String FONT_TAG = "font";
    /**
     * Holds the property name used for the [type] value of the field. 
     */
    public static final String TYPE_TAG = "type";
    /**
     * Holds the property name used for the [symbology] value of the field. 
     */
    public static final String SYMBOLOGY_TAG = "symbology";
    /**
     * Holds the property name used for the [aggregate] value of the field. 
     */
    public static final String AGGREGATE_TAG = "aggregate";
    /**
     * Holds the property name used for the [line] value of the field. 
     */
    public static final String LINE_TAG = "line";
    /** Map that stores the field values set during property read. */
    private Map<String, Object> values_ = new HashMap<String, Object>();
    /** Field element */
    private IField field_;

    /**
     * Returns the field element represented by the configuration.
     * @return Field instance of the configuration.
     */
    public IField getField() {
        // The Field is built once from the values collected so far. Values set after the first
        // getField call never reach it, so parents must call this only after the field is fully
        // read.
        if (field_ == null) {
            field_ = new Field();

            // HashMap iteration order is unspecified, so Field.setValue must not depend on the
            // order in which keys arrive.
            for (Map.Entry<String, Object> entry : values_.entrySet()) {
                field_.setValue(entry.getKey(), entry.getValue());
            }
        }

        return field_;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {

        // The key keeps the casing used in the configuration file, so "Name" and "name" are stored
        // as separate map entries.
        if (argKey.equalsIgnoreCase(NAME_TAG)
                || argKey.equalsIgnoreCase(METHOD_TAG)
                || argKey.equalsIgnoreCase(VALUE_TAG)
                || argKey.equalsIgnoreCase(FORMATTER_TAG)
                || argKey.equalsIgnoreCase(FONT_TAG)
                || argKey.equalsIgnoreCase(SYMBOLOGY_TAG)) {
            // Text values that start with an underscore are resolved as translation keys at read
            // time, using the default output context. Any other value is stored as written.
            setValue(argKey, translate(argValue.toString()));
        }
        else if (argKey.equalsIgnoreCase(WIDTH_TAG)
                || argKey.equalsIgnoreCase(HEIGHT_TAG)
                || argKey.equalsIgnoreCase(BARCODE_HEIGHT_TAG)
                || argKey.equalsIgnoreCase(BARCODE_WIDTH_TAG)
                || argKey.equalsIgnoreCase(X_TAG)
                || argKey.equalsIgnoreCase(Y_TAG)) {
            // A missing or unparsable number becomes 0.
            setValue(argKey, ConfigUtils.toInt(argValue, 0));
        }
        else if (argKey.equalsIgnoreCase(BARCODE_RATIO_TAG)) {
            setValue(argKey, ConfigUtils.toBigDecimal(argValue));
        }
        else if (argKey.equalsIgnoreCase(ALIGN_TAG)) {
            // An unknown alignment or orientation falls back to LEFT or NORMAL. An unknown type is
            // stored as null, because FieldType.forName returns null.
            setValue(argKey, CommonConstants.Alignment.forName(argValue.toString()));
        }
        else if (argKey.equalsIgnoreCase(ORIENTATION_TAG)) {
            setValue(argKey, CommonConstants.Orientation.forName(argValue.toString()));
        }
        else if (argKey.equalsIgnoreCase(TYPE_TAG)) {
            setValue(argKey, CommonConstants.FieldType.forName(argValue.toString()));
        }
        else if (argValue instanceof AggregateConfig
                && argKey.equalsIgnoreCase(AGGREGATE_TAG)) {
            // The aggregate is stored under the constant tag, so key casing is normalised here,
            // unlike the scalar values. The value is null when the aggregate config has no class.
            setValue(AGGREGATE_TAG, ((AggregateConfig)argValue).getAggregate());
        }
        else if (argValue instanceof LineConfig
                && argKey.equalsIgnoreCase(LINE_TAG)) {
            setValue(LINE_TAG, ((LineConfig)argValue).getLine());
        }
        else {
            warnUnsupported(argKey, argValue);
        }

    }

    /**
     * Store the provided value, based on the provided key, into a map for retrieval when the field is built.
     * @param key - The key used to store the provided value in the map; same key that can be retrieved from the portion of the provided value element.
     * @param value - The object to be stored in the map.
     */
    protected void setValue(String key, Object value) {
        values_.put(key, value);
    }

    /**
     * Returns null for null input, so an absent value stays null instead of becoming a string.
     */
    private String translate(String literalOrTranslatable) {
        if (literalOrTranslatable != null) {
            if (literalOrTranslatable.startsWith("_")) {
                return FormattableFactory.getInstance().getTranslatable(literalOrTranslatable).toString(
                        OutputContextType.DEFAULT);
            }
            else {
                return literalOrTranslatable;
            }
        }
        return null;
    }
}
