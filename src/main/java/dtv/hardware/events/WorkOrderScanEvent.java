/*
 * Wraps an input as an INPUT_WORK_ORDER_ID event whose work order id is the base class string data
 * of that input.
 */
package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

public class WorkOrderScanEvent extends AbstractInputEvent<IInput> {

    public WorkOrderScanEvent(IInput argInput) {
        super(InputType.INPUT_WORK_ORDER_ID, argInput);
    }

    public String getWorkOrderId() {
        return getStringData();
    }

}
