package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

/**
 * Layaway input event for barcode scans.
 */
@SuppressWarnings("unchecked")
public class LayawayScanEvent extends AbstractInputEvent<IInput> {

    /**
     * Constructs an input event with a layaway input.
     *
     * @param argInput a layaway input
     */
    public LayawayScanEvent(IInput argInput) {
        super(InputType.INPUT_LAYAWAY_ID, argInput);
    }

    /**
     * Return the layaway ID scanned
     *
     * @return String
     */
    public String getLayawayId() {
        // Unmasked scanned ID, or an empty string when the input is null.
        return getStringData();
    }
}
