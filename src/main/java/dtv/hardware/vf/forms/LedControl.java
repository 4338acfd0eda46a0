/*
 * LED indicator registered as a form control. It sends an XLED on or off command directly, but
 * only when the terminal reports LED support, and keeps no caption.
 */
package dtv.hardware.vf.forms;

import dtv.hardware.vf.statelevel.IVfStateLevelCallback;

//// class body
public class LedControl
implements IDeviceFormControl {

    ////////////////////////////////////////////////////////////////////////////
    private final IDeviceForm parent_;

    private boolean isVisible_;

    private IVfStateLevelCallback callback_;


    ////////////////////////////////////////////////////////////////////////////
    public LedControl(IDeviceForm argParent) {
        parent_ = argParent;
        ((AbstractDeviceForm) parent_).addControl(this);
    }


    ////////////////////////////////////////////////////////////////////////////
    @Override
    public int getControlId() {
        // Fixed id 0; no command in this class uses it.
        return 0;
    }

    @Override
    public void init() {
        // NOP
    }

    @Override
    public boolean isVisible() {
        return isVisible_;
    }

    @Override
    public void setCallback(IVfStateLevelCallback argCallback) {
        callback_ = argCallback;
    }

    @Override
    public boolean setVisible(boolean argVisible) {
        // The cached state is updated even when the terminal lacks LED support and no command is
        // sent.
        isVisible_ = argVisible;

        // The command text and its 1 or 0 flag are joined by the U+001C field separator character
        // and sent with a timeout of 0.
        if (callback_.capXLED()) {
            if (isVisible_) {
                callback_.sendCommand(parent_, "XLED\u001c1", 0);
            } else {
                callback_.sendCommand(parent_, "XLED\u001c0", 0);
            }
        }

        // Reports a change on every call, whether or not the state differed.
        return true;
    }

}
