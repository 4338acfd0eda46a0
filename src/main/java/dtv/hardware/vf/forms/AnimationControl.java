/*
 * Control whose animation is started or stopped through a "RUN" property and kept in step with
 * visibility: it is stopped before hiding and started after showing.
 */
package dtv.hardware.vf.forms;

import jpos.JposException;

//// class body
public class AnimationControl
extends AbstractControl {

    ////////////////////////////////////////////////////////////////////////////
    public AnimationControl(IDeviceForm argParent, int argControlId,
            boolean argInitiallyVisible) {
        super(argParent, argControlId, argInitiallyVisible);
    }


    ////////////////////////////////////////////////////////////////////////////
    public void setRunning(boolean argRun)
    throws JposException {
        setProperty("RUN", argRun);
    }

    @Override
    public boolean setVisible(boolean argVisible)
    throws JposException {
        boolean changed = false;
        // Stopping first means a visible control stops before it disappears.
        if (!argVisible && isVisible()) {
            setRunning(false);
        }
        changed |= super.setVisible(argVisible);
        // Runs whenever showing is requested, so RUN=1 is sent again even if the control was
        // already visible; the return value reflects only the VISIBLE change.
        if (argVisible && isVisible()) {
            setRunning(true);
        }
        return changed;
    }

}
