/*
 * Wraps a stripe swipe as an MSR error event, adding nothing more.
 */
package dtv.hardware.events;

import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.types.InputType;

public class MsrErrorEvent extends AbstractInputEvent<MsrSwipe> {
    public MsrErrorEvent(MsrSwipe argData) {
        super(InputType.INPUT_MSR_ERROR, argData);
    }
}
