package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;

/**
 * An event representing the scan of a shipping carton.
 */
public class CartonScanEvent
        extends AbstractInputEvent<Barcode> {

    /**
     * Creates an instance of CartonScanEvent with the given {@link Barcode} input data.
     *
     * @param argBarcode a {@link Barcode} with the barcode data representing the shipping carton that was
     * scanned at the register
     */
    public CartonScanEvent(Barcode argBarcode) {
        // Tags the barcode with the shipping carton input type.
        super(InputType.INPUT_SHIPPING_CARTON, argBarcode);
    }

    /**
     * Gets a string representing the shipping carton which was scanned at the register.
     *
     * @return a string representing the shipping carton which was scanned at the register
     * @deprecated use {@link #getData()} or {@link #getStringData()}, depending on your requirements.
     */
    @Deprecated
    public String getCartonNumber() {
        // Same value as getStringData(): unmasked text, or empty when there is no barcode.
        return getStringData();
    }
}
