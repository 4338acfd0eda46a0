package dtv.hardware.events;

import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.types.InputType;

/**
 * Actual event to signify the swipe of a card for purposes of registration of
 * TransArmor
 */

public class TransArmorUtilityEvent extends MsrSwipeEvent {

    /**
     * Same as MsrSwipeEvent, but typed INPUT_TRANSARMOR_REGISTRATION so handlers can tell
     * registration swipes apart from payment swipes.
     */
    public TransArmorUtilityEvent(KeyboardInput argData, String argType) {
        super(InputType.createForName("INPUT_TRANSARMOR_REGISTRATION"), argData, argType);
    }

    public TransArmorUtilityEvent(MsrSwipe argData, String argType) {
        super(InputType.createForName("INPUT_TRANSARMOR_REGISTRATION"), argData, argType);
    }
}
