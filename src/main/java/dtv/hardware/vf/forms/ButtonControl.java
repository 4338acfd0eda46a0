/*
 * Button control that records the hotspot id the terminal reports for presses, and can clear its
 * pressed state where the terminal supports that.
 */
package dtv.hardware.vf.forms;

import jpos.JposException;

//// class body
public class ButtonControl
extends AbstractControl {

    ////////////////////////////////////////////////////////////////////////////
    private final int hotspotId_;


    ////////////////////////////////////////////////////////////////////////////
    public ButtonControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible, int argHotspotId) {
        super(argParent, argControlId, argInitiallyVisible);
        hotspotId_ = argHotspotId;
    }

    public ButtonControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible, String argInitialCaption,
            int argHotspotId) {
        super(argParent, argControlId, argInitiallyVisible, argInitialCaption);
        hotspotId_ = argHotspotId;
    }


    ////////////////////////////////////////////////////////////////////////////
    public int getHotspotId() {
        return hotspotId_;
    }

    public void resetState()
    throws JposException {
        // The reset is sent as SHORT 0 only when the callback reports the capability; otherwise
        // the call does nothing.
        if (getCallback().capBUTTON_RESET_STATE()) {
            setProperty("BUTTON_RESET_STATE", (short) 0);
        }
    }

}
