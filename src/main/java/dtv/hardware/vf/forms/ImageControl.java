/*
 * Plain control for an image element with no behaviour beyond the base class.
 */
package dtv.hardware.vf.forms;

public class ImageControl
extends AbstractControl  {

    public ImageControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible) {
        super(argParent, argControlId, argInitiallyVisible);
    }

}
