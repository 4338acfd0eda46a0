package dtv.barcode;

/**
 * What a barcode image is made from.
 */
public interface IBarcodeInfo {

    /**
     * A null type makes asPng throw IllegalArgumentException.
     */
    BarcodeType getType();

    /**
     * Encoded as is, and printed as is when text is asked for.
     */
    String getData();

    /** @return where the text goes; null means no text */
    BarcodeTextType getTextType();

    /** @return the rotation; null means none */
    BarcodeRotationType getRotation();

    /** @return the wanted width in pixels; 0 or less for the smallest width */
    int getWidth();

    /** @return the wanted height in pixels; 0 or less for a default height */
    int getHeight();
}
