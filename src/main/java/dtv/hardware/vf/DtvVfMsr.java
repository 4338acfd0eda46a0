/*
 * Verifone MSR whose data-event enabling also turns on auto-disable. On failure it records a
 * message, logs the JPOS error through the hardware manager and returns the exception instead of
 * throwing it.
 */
package dtv.hardware.vf;

import dtv.hardware.msr.DtvMsr;
import dtv.hardware.types.HardwareType;

import jpos.JposException;

/**
 * Magnetic Stripe Reader for Verifone devices; data events are enabled
 * with auto disable.
 */
public class DtvVfMsr extends DtvMsr {

    public DtvVfMsr(HardwareType<?> argType) {
        super(argType);
    }

    @Override
    protected JposException enableDataEvents() {
        try {
            getJposControl().setDataEventEnabled(true);
            // Set after enabling data events.
            getJposControl().setAutoDisable(true);
            return null;
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            appendMessage("_errorEnablingDataEvents", ex);
            getHardwareMgr().logJposException("problem enabling msr data events ("
                                          + getType().getName() + ")", this, ex);
            // Null means success; any Throwable is converted and returned.
            return ex;
        }
    }

}
