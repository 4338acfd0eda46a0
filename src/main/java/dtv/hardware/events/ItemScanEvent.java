package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

/**
 * Event for an item scan.
 */
public class ItemScanEvent
    extends AbstractInputEvent<IInput> {

    /**
     * Creates an instance of ItemScanEvent with the given {@link IInput}.
     * @param argBarcode An input representing the item scanned at the register.
     */
    public ItemScanEvent(IInput argBarcode) {
        // Accepts any IInput, not only a Barcode.
        super(InputType.INPUT_ITEM, argBarcode);
    }

    /**
     * Gets barcode()
     * @return String
     * @deprecated use {@link #getData()} or {@link #getStringData()}, depending on your requirements.
     */
    @Deprecated
    public String getItemId() {
        // Unmasked text, or empty when the input is null.
        return getStringData();
    }

}
