/*
 * Marks keyed or swiped input as a credit card event and offers the expiration date with its two
 * halves swapped.
 */
package dtv.hardware.events;

import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.types.InputType;

public class CreditCardEvent extends MsrSwipeEvent {

    public CreditCardEvent(KeyboardInput argData, String argType) {
        super(InputType.INPUT_CREDIT_CARD, argData, argType);
    }

    public CreditCardEvent(MsrSwipe argData, String argType) {
        super(InputType.INPUT_CREDIT_CARD, argData, argType);
    }

    public String getExpirationDateStringMMyy() {
        String msrDateString = super.getExpirationDateString();
        if (msrDateString == null) {
            return null;
        }

        // Values that are not exactly four characters cannot be split into halves, so they pass
        // through unchanged.
        if (msrDateString.length() != 4) {
            return msrDateString;
        }

        // For example, 2709 becomes 0927.
        return msrDateString.substring(2, 4) + msrDateString.substring(0, 2);
    }

}
