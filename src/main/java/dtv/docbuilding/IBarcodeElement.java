package dtv.docbuilding;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.pos.iframework.hardware.AlignmentType;

/**
 * A barcode to print.
 */
public interface IBarcodeElement extends IDocElement {

    AlignmentType getAlignment();

    BarcodeType getBarcodeType();

    /**
     * The barcode data, kept apart from the prefix text printed in front of the barcode.
     */
    String getContent();

    int getHeight();

    /**
     * @return text printed in front of the barcode
     */
    String getPrefix();

    BarcodeTextType getTextPosition();

    int getWidth();
}
