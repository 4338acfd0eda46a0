package dtv.pos.iframework.hardware;

import dtv.barcode.BarcodeType;
import dtv.util.crypto.EncString;

/**
 * A barcode that was scanned or is to be printed.
 */
public class Barcode extends AbstractInput implements IBarcode {
    private static final long serialVersionUID = 1L;

    private final BarcodeType type_;

    /**
     * @param argData the barcode data
     * @param argType the symbology, or null if unknown
     * @param argSourceType the scanner it came from, or null
     */
    public Barcode(String argData, BarcodeType argType, IHardwareType<?> argSourceType) {
        // Always recorded as a successful read without additional information.
        super(EncString.valueOf(argData), argSourceType, false, null);
        type_ = argType;
    }

    @Override
    public BarcodeType getType() {
        return type_;
    }

    @Override
    public String toString() {
        // Leaves out the data, as AbstractInput does, so barcodes can be logged without their
        // content.
        return "Barcode[type=" + type_ + ";source=" + getSourceType() + "]";
    }
}
