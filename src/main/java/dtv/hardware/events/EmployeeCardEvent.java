package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

/**
 * Event for swiped employee cards.
 */
@SuppressWarnings("unchecked")
public class EmployeeCardEvent extends IdCardEvent {

    /**
     * Create an new EmployeeCardEvent with the given {@link IInput}.
     * @param argData
     */
    public EmployeeCardEvent(IInput argData) {
        // Reuses IdCardEvent's account masking under the employee card input type.
        super(InputType.INPUT_EMPLOYEE_CARD, argData);
    }

}
