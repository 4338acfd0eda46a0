/*
 * Plain control for a keypad element with no behaviour beyond the base class.
 */
package dtv.hardware.vf.forms;

public class KeyPadControl
extends AbstractControl  {

    public KeyPadControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible) {
        super(argParent, argControlId, argInitiallyVisible);
    }

}
