/*
 * Wraps an input as an INPUT_SP_ORDER_ID event whose special order id is the base class string
 * data of that input.
 */
package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

public class SpecialOrderScanEvent extends AbstractInputEvent<IInput> {

    public SpecialOrderScanEvent(IInput argInput) {
        super(InputType.INPUT_SP_ORDER_ID, argInput);
    }

    @Deprecated
    public String getSpecialOrderId() {
        return getStringData();
    }

}
