package dtv.pos.iframework.hardware;

import dtv.barcode.BarcodeType;
import dtv.util.crypto.EncString;

/**
 * A barcode: its data and symbology.
 */
public interface IBarcode {

    /**
     * Held as EncString rather than plain text.
     */
    EncString getData();

    /**
     * Barcode returns null here when the symbology is unknown.
     */
    BarcodeType getType();
}
