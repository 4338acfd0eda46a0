/*
 * A label field keeps every setting in one string-keyed map, and each getter reads one key, casts
 * it and, for most keys, substitutes a default when the key is absent. evaluate works on a copy of
 * the field: it fills the copy's "value" key from a source object, first through a configured
 * method chain and then through an aggregate, so the configured field can be evaluated again.
 * getValue() then turns the stored object into printable text by translating keys that begin with
 * an underscore and applying a named formatter looked up through LabelConfigHelper. Font lookup
 * falls back to the font key of the label stored under "label" when the field has none of its own.
 */
package dtv.hardware.labelprinting.config.elements;

import dtv.hardware.labelprinting.config.CommonConstants;
import dtv.hardware.labelprinting.config.LabelConfigHelper;
import dtv.hardware.labelprinting.zpl.ZPLFactory;
import dtv.i18n.FormattableFactory;
import dtv.i18n.OutputContextType;
import dtv.i18n.formatter.output.IOutputFormatter;
import dtv.util.ObjectUtils;
import dtv.util.ReflectionException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <code>Field</code> is an implementation of the IField interface.
 */
public class Field implements IField {

    /** Map of values */
    private Map<String, Object> values;

    /**
     * Instantiates a new field.
     */
    public Field() {
        values = new HashMap<String, Object>();
    }

    /**
     * Instantiates a new field.
     *
     * @param field
     *            The field to copy
     */
    public Field(IField field) {
        // Copies the entries into a new map, so setValue or remove on this field does not touch
        // the source field's map; the value objects themselves are shared between both fields.
        values = new HashMap<String, Object>(field.getValues());
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasValues#contains(java.lang.String)
     */
    @Override
    public final boolean contains(String argKey) {
        return values.containsKey(argKey);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IField#evaluate(java.lang.Object)
     */
    @Override
    public final IField evaluate(Object argSource) {

        // All changes below go to this copy, which is what the caller receives; the configured
        // field keeps its original "value".
        IField field = new Field(this);

        String method = null;

        // A "method" entry that is not a String is ignored, just like a missing one.
        if (getValue("method") != null && getValue("method") instanceof String) {
            method = (String)getValue("method");
        }

        // Without a method chain the aggregate sees the raw argument, and the copy keeps whatever
        // "value" was configured.
        Object source = argSource;

        if (method != null) {

            /* invoke the configured method chain to obtain the source value */
            try {
                // If the chain throws ReflectionException it is swallowed, source stays the
                // original argument and "value" is not replaced, so the configured static value is
                // printed.
                source = ObjectUtils.invokeMethodChain(method, argSource,
                        "Invoked from " + Field.class.getName());
                field.setValue("value", source);
            } catch (ReflectionException e) {
                /* Suppress since method may not exist and is not required */
            }

        }

        // The aggregate receives the method-chain result when the chain succeeded, otherwise the
        // original argument; its result overrides any value set by the chain.
        if (getValue("aggregate") != null
                && getValue("aggregate") instanceof Aggregate) {
            /* evaluate aggregate here */

            Aggregate aggregate = (Aggregate)getValue("aggregate");

            String valueString = aggregate.getAggregateField()
                    .getContents(source);
            // A null result leaves the previous value in place rather than blanking the field.
            if (valueString != null) {
                field.setValue("value", valueString);
            }
        }
        return field;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IField#getAlignment()
     */
    @Override
    public final CommonConstants.Alignment getAlignment() {
        // The stored object is cast directly, so an entry of another type under "align" throws
        // ClassCastException instead of falling back to the default; the other typed getters
        // behave the same way.
        if (getValue("align") == null) {
            return CommonConstants.Alignment.DEFAULT;
        } else {
            return (CommonConstants.Alignment)getValue("align");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * dtv.hardware.labelprinting.config.elements.IField#getBarcodeHeight()
     */
    @Override
    public Integer getBarcodeHeight() {
        // Height has no range check, unlike ratio and width; any stored Integer is returned.
        if (getValue("barcodeHeight") == null) {
            return ZPLFactory.DEFAULT_BARCODE_HEIGHT;
        } else {
            return (Integer)getValue("barcodeHeight");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * dtv.hardware.labelprinting.config.elements.IField#getBarcodeRatio()
     */
    @Override
    public BigDecimal getBarcodeRatio() {
        if (getValue("barcodeRatio") == null) {
            return ZPLFactory.DEFAULT_BARCODE_RATIO;
        } else {

            BigDecimal ratio = (BigDecimal)getValue("barcodeRatio");

            // Out-of-range ratios fall back to the default rather than failing: 2.5 is returned,
            // 1.5 or 3.5 give the default, and 2.0 and 3.0 themselves are kept because compareTo
            // returns 0 for them.
            if (ratio.compareTo(new BigDecimal(2.0)) == -1
                    || ratio.compareTo(new BigDecimal(3.0)) == 1) {
                /*
                 * if the ratio is less than 2.0 or greater than 3.0 return the
                 * default
                 */
                return ZPLFactory.DEFAULT_BARCODE_RATIO;
            } else {
                return (BigDecimal)getValue("barcodeRatio");
            }

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * dtv.hardware.labelprinting.config.elements.IField#getBarcodeWidth()
     */
    @Override
    public Integer getBarcodeWidth() {
        if (getValue("barcodeWidth") == null) {
            return ZPLFactory.DEFAULT_BARCODE_WIDTH;
        } else {

            // Unboxing here requires an Integer; widths 1 to 10 are kept, while 0 or 11 give the
            // default.
            int width = (Integer)getValue("barcodeWidth");

            if (width < 1 || width > 10) {
                /* if the width is too big or to small use the default */
                return ZPLFactory.DEFAULT_BARCODE_WIDTH;
            } else {
                return (Integer)getValue("barcodeWidth");
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IField#getFont()
     */
    @Override
    public final Font getFont() {
        // A field without its own "font" borrows the font key of the ILabel stored under "label";
        // the resulting key, which may still be null, is resolved by LabelConfigHelper.
        String fontId = (String)getValue("font");

        if (fontId == null) {
            ILabel label = (ILabel)getValue("label");
            fontId = (String)label.getValue("font");
        }
        return LabelConfigHelper.getInstance().getFont(fontId);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IField#getFormatter()
     */
    @Override
    public final IOutputFormatter getFormatter() {
        // The "formatter" entry is a name, resolved through LabelConfigHelper on every call; no
        // entry means no formatting.
        if (getValue("formatter") != null) {
            return LabelConfigHelper.getInstance().getFormatter(
                    (String)getValue("formatter"));
        }
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasDimensions#getHeight()
     */
    @Override
    public final Integer getHeight() {
        // Missing dimensions, like missing coordinates below, read as 0 rather than null.
        if (getValue("height") == null) {
            return 0;
        } else {
            return (Integer)getValue("height");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * dtv.hardware.labelprinting.config.elements.IField#getOrientation()
     */
    @Override
    public CommonConstants.Orientation getOrientation() {
        if (getValue("orientation") == null) {
            return CommonConstants.Orientation.DEFAULT;
        } else {
            return (CommonConstants.Orientation)getValue("orientation");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * dtv.hardware.labelprinting.config.elements.IField#getSymbology()
     */
    @Override
    public String getSymbology() {
        // No default here: an unset symbology returns null.
        return (String)getValue("symbology");
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IField#getType()
     */
    @Override
    public final CommonConstants.FieldType getType() {
        // Because a missing type becomes DEFAULT, isBarcode and isImage never call equals on null.
        if (getValue("type") == null) {
            return CommonConstants.FieldType.DEFAULT;
        } else {
            return (CommonConstants.FieldType)getValue("type");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IField#getValue()
     */
    @Override
    public final String getValue() {

        /* if the value is not there or not of a supported type return null */
        if (getValue("value") == null
                || !(getValue("value") instanceof String || getValue("value") instanceof BigDecimal)
                && !(getValue("value") instanceof Date)) {
            // Only String, BigDecimal and Date values are printable; any other type, for example
            // an Integer, yields null just as a missing value does.
            return null;
        }
        
        /* Get the string value and verify if it is actually a translatable key */
        Object value = getValue("value");
        // A String starting with "_" is treated as a translation key and replaced by its text for
        // the default output context; other strings pass through unchanged.
        if (value instanceof String) {

            String stringValue = (String)value;
            if (stringValue.startsWith("_")) {
                value = FormattableFactory.getInstance()
                        .getTranslatable(stringValue)
                        .toString(OutputContextType.DEFAULT);
            }
        }

        // When no formatter is configured, or it returns null, the object's own toString is
        // printed, e.g. a BigDecimal 1.50 prints as "1.50".
        if (getFormatter() != null) {
            String formattedValue = getFormatter().format(value, null);
            if (formattedValue != null) {
                return formattedValue;
            }
        }

        return value.toString();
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
        // Returns the live map, not a copy, so changes made through it show up in this field.
        return values;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasDimensions#getWidth()
     */
    @Override
    public final Integer getWidth() {
        if (getValue("width") == null) {
            return 0;
        } else {
            return (Integer)getValue("width");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasCoordinates#getX()
     */
    @Override
    public final Integer getX() {
        if (getValue("x") == null) {
            return 0;
        } else {
            return (Integer)getValue("x");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IHasCoordinates#getY()
     */
    @Override
    public final Integer getY() {
        if (getValue("y") == null) {
            return 0;
        } else {
            return (Integer)getValue("y");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IField#isBarcode()
     */
    @Override
    public final boolean isBarcode() {
        return this.getType().equals(CommonConstants.FieldType.BARCODE);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.labelprinting.config.elements.IField#isImage()
     */
    @Override
    public final boolean isImage() {
        return this.getType().equals(CommonConstants.FieldType.IMAGE);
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
     * @see dtv.hardware.labelprinting.config.elements.IHasValues#setValue(java.lang.String,
     *      java.lang.Object)
     */
    @Override
    public final void setValue(String argKey, Object argValue) {
        // Storing null keeps the key, so contains still reports it present, while every getter
        // above treats it as absent.
        values.put(argKey, argValue);
    }
}
