package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;

/**
 * An event representing the scan of a customer barcode at the register.
 */
public class CustomerScanEvent
        extends AbstractInputEvent<Barcode> {

    /**
     * Creates an instance of CustomerScanEvent with the given {@link Barcode} with the data representing the
     * customer.
     *
     * @param argBarcode a {@link Barcode} with the barcode represnting the customer scanned at the register
     */
    public CustomerScanEvent(Barcode argBarcode) {
        // Tags the barcode with the customer input type.
        super(InputType.INPUT_CUSTOMER, argBarcode);
    }

    /**
     * Gets the barcode representing the customer scanned at the register.
     *
     * @return the barcode representing the customer scanned at the register
     * @deprecated use {@link #getData()} or {@link #getStringData()}, depending on your requirements.
     */
    @Deprecated
    public String getCustomerId() {
        // Unmasked text, or an empty string when the barcode is null.
        return getStringData();
    }
}
