package dtv.hardware.posprinting;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.pos.iframework.hardware.AlignmentType;

/**
 * Implemented by printers that can print barcodes.
 */
public interface IBarcodePrintCapable {

    /**
     *
     * @return whether this printer can print barcodes
     */
    boolean getCapBarCode();

    /**
     * Barcode print.
     *
     * @param barcodeData - the text to encode
     * @param symbology - the type of barcode to print
     * @param barcodeHeight - height in dots
     * @param barcodeWidth - width in dots
     * @param alignment - alignment
     * @param textPosition - position of text (under the barcode or hidden)
     * @param printText - whether or not the text that is encoded in the barcode should be printed
     * @throws PosPrinterException when printing barcode fails
     */
    void printBarCode(String barcodeData,
                        BarcodeType symbology,
                        int barcodeHeight,
                        int barcodeWidth,
                        AlignmentType alignment,
                        BarcodeTextType textPosition,
                        String charSet,
                        boolean printText) throws PosPrinterException;
}
