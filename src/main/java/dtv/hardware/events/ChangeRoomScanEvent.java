package dtv.hardware.events;

import dtv.hardware.types.HardwareType;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.pos.iframework.hardware.IHardwareType;

/**
 * An input event generated when a change room barcode is scanned.
 */
public class ChangeRoomScanEvent extends AbstractInputEvent<Barcode> {

    private IHardwareType _hardwareType = null;

    /**
     * Create the input event.
     *
     * @param argInput of the barcode
     */
    public ChangeRoomScanEvent(Barcode argInput) {
        super(InputType.INPUT_CHANGE_ROOM, argInput);
        // Parsed once at construction, so later changes to the input are not reflected.
        parse(getStringData());
    }

    /**
     * Gets the hardware type parsed from the scanned barcode.
     *
     * @return the hardware type, or {@code null} if the barcode did not contain one
     */
    public IHardwareType getHardwareType() {
        return _hardwareType;
    }

    /**
     * Break apart the incoming barcode into the component parts.
     *
     * @param argData as the barcode
     */
    protected void parse(String argData) {
        // token break the data with a pipe separator (if present)
        String[] parts = argData.split("\\|");
        // Needs at least three pipe-separated fields, and the first is ignored. For example, "x| A
        // | B" gives forUse("A", "B") after trimming. Fewer fields leave the type null.
        if (parts != null && parts.length > 2) {
            _hardwareType = HardwareType.forUse(parts[1].trim(), parts[2].trim());
        }
    }

}
