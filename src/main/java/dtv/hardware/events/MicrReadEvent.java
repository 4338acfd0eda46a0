/*
 * Wraps a MICR read as an input event, and getMicrData returns it unchanged.
 */
package dtv.hardware.events;

import dtv.hardware.micr.MicrRead;
import dtv.hardware.types.InputType;

public class MicrReadEvent extends AbstractInputEvent<MicrRead> {
    public MicrReadEvent(MicrRead argData) {
        super(InputType.INPUT_MICR, argData);
    }

    public MicrRead getMicrData() {
        return input_;
    }
}
