/*
 * PIN entry form with id "PINE", holding a message label, keypad and input image as controls 1 to
 * 3, all initially visible. The fields are public so callers can drive the controls directly, and
 * the base show sequence is used unchanged.
 */
package dtv.hardware.vf.forms;

//// class body
public class PinEntryForm
extends AbstractDeviceForm {

    ////////////////////////////////////////////////////////////////////////////
    public final LabelControl lblMessage_ = new LabelControl(this, 1, true);

    public final KeyPadControl keypad_ = new KeyPadControl(this, 2, true);

    public final ImageControl imgInput_ = new ImageControl(this, 3, true);


    ////////////////////////////////////////////////////////////////////////////
    public PinEntryForm() {
        super("PINE");
    }

}
