package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;

/**
 * An input event generated when a boarding pass is scanned.
 */
public class BoardingPassScanEvent
        extends AbstractInputEvent<Barcode> {

    /**
     * Creates an instance of BoardingPassScanEvent with the given {@link Barcode} with data representing a
     * boarding pass.
     *
     * @param argBarcode the {@link Barcode} data representing the boarding pass that was scanned.
     */
    public BoardingPassScanEvent(Barcode argBarcode) {
        super(InputType.INPUT_BOARDING_PASS, argBarcode);
    }

    /**
     * Gets the barcode data representing the boarding pass that was scanned.
     *
     * @return the boarding pass barcode
     */
    public String getBoardingpassData() {
        // Returns the unmasked scanned text, or an empty string when the event was built with a
        // null barcode.
        return getStringData();
    }

}
