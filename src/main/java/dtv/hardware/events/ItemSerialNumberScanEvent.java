package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;

/**
 * An event for scanning an item's serial number.
 */
public class ItemSerialNumberScanEvent
        extends AbstractInputEvent<Barcode> {

    /**
     * Creates an instance of ItemSerialNumberScanEvent with the given {@link Barcode}.
     *
     * @param argBarcode the {@link Barcode}
     */
    public ItemSerialNumberScanEvent(Barcode argBarcode) {
        // Tags the barcode with the item serial number input type.
        super(InputType.INPUT_ITEM_SERIAL_NBR, argBarcode);
    }

    /**
     * Gets barcode().
     *
     * @return String
     * @deprecated use {@link #getData()} or {@link #getStringData()}, depending on your requirements.
     */
    @Deprecated
    public String getItemId() {
        // Unmasked serial number text, or an empty string when the barcode is null.
        return getStringData();
    }

}
