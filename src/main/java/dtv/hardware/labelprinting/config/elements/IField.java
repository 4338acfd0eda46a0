package dtv.hardware.labelprinting.config.elements;

import dtv.hardware.labelprinting.config.CommonConstants;
import dtv.i18n.formatter.output.IOutputFormatter;

import java.math.BigDecimal;

/**
 * <code>IField</code> defines a field on a label that can have a printed
 * value and has dimensions.
 */
public interface IField extends IHasCoordinates, IHasDimensions, IHasValues {

    /**
     * Evaluates the field using the source object and returns the newly cloned
     * field with values calculated from the source object
     *
     * @param argSource
     *            Object to use to evaluate the label
     * @return Newly evaluated field.
     */
    public IField evaluate(Object argSource);

    /**
     * Gets the Alignment.
     *
     * @return The text Alignment
     */
    public CommonConstants.Alignment getAlignment();

    /*
     * Gets the barcodeHeight.
     * 
     * @return the barcodeHeight.
     */
    public Integer getBarcodeHeight();

    /*
     * Gets the barcodeRatio.
     * 
     * @return the barcodeRatio.
     */
    public BigDecimal getBarcodeRatio();

    /*
     * Gets the barcodeWidth.
     * 
     * @return the barcodeWidth.
     */
    public Integer getBarcodeWidth();

    /**
     * Gets the Font.
     *
     * @return The font for the field
     */
    public Font getFont();

    /**
     * Gets the Formatter.
     *
     * @return the formatter used by this field.
     */
    public IOutputFormatter getFormatter();

    /*
     * Gets the orientation.
     * 
     * @return The orientation of text.
     */
    public CommonConstants.Orientation getOrientation();

    /*
     * Gets the symbology.
     * 
     * @return The symbology that the field is to be represented with.
     */
    public String getSymbology();

    /**
     * Gets the Type.
     *
     * @return The Type of the field.
     */
    public CommonConstants.FieldType getType();

    /**
     * Gets the Value.
     *
     * @return The value of the field
     */
    public String getValue();

    /** Determines if this field represents a barcode image. */
    public boolean isBarcode();

    /** Determines if this field represents an image. */
    public boolean isImage();
}
