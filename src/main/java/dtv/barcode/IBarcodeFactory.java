package dtv.barcode;

import java.io.IOException;

/**
 * Makes barcode images.
 */
public interface IBarcodeFactory {

    /**
     * @return the barcode as PNG bytes
     * @throws IOException if the data cannot be encoded in the symbology
     * @throws IllegalArgumentException if the symbology cannot be drawn
     */
    byte[] asPng(IBarcodeInfo argInfo) throws IOException;
}
