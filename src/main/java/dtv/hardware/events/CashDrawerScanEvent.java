package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;

/**
 * An event representing the scan of a cash drawer.
 */
public class CashDrawerScanEvent extends AbstractInputEvent<Barcode> {

    /**
     * Creates an instance of CashDrawerScanEvent with the given {@link Barcode} with the data representing the
     * cash drawer scanned at the register.
     *
     * @param argBarcode a {@link Barcode} with the barcode data representing the cash drawer scanned at the
     * register
     */
    public CashDrawerScanEvent(Barcode argBarcode) {
        // Tags the barcode with the cash drawer input type.
        super(InputType.INPUT_CASHDRAWER, argBarcode);
    }

    /**
     * Retrieves the barcode representing the cash drawer that was scanned at the register.
     *
     * @return the barcode representing the cash drawer that was scanned at the register
     */
    public String getCashDrawerData() {
        // Unmasked scanned text, or an empty string when the barcode is null.
        return getStringData();
    }
}
