/*
 * Text label control that blanks its caption whenever it is hidden, so stale text is never left
 * behind on a hidden label.
 */
package dtv.hardware.vf.forms;

import dtv.i18n.IFormattable;

import jpos.JposException;

//// class body
public class LabelControl
extends AbstractControl {

    ////////////////////////////////////////////////////////////////////////////
    public LabelControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible) {
        super(argParent, argControlId, argInitiallyVisible);
    }

    public LabelControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible, String argInitialCaption) {
        super(argParent, argControlId, argInitiallyVisible, argInitialCaption);
    }


    ////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean setVisible(boolean argVisible)
    throws JposException {
        boolean changed = false;
        if (!argVisible) {
            // Sends a one-space caption first. After setCaptionAndVisibility has already set " ",
            // this call finds the cached caption unchanged and sends nothing.
            changed |= setCaption(IFormattable.EMPTY);
        }
        changed |= super.setVisible(argVisible);
        return changed;
    }

}
