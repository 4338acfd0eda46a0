/*
 * Callback contract that a Verifone state level and its forms use to drive the device, adding
 * these to the generic state-level callback: command batching, capability checks, access to
 * events, rendering and supplied parameters, job queueing, raw and validated command sending, and
 * switching the form shown.
 */
package dtv.hardware.vf.statelevel;

import dtv.event.Eventor;
import dtv.hardware.sigcap.state.ILineItemRenderer;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.vf.forms.IDeviceForm;
import dtv.i18n.OutputContextType;
import dtv.util.TypeSafeMapKey;

import java.util.Map;

import jpos.JposException;

public interface IVfStateLevelCallback
	extends IStateLevelCallback
{
    void beginBatch ();

    boolean capBUTTON_RESET_STATE ();

    boolean capXLED ();

    boolean capXVER ();

    /**
     * @throws jpos.JposException
     */
    void commitBatch ()
        throws JposException;

    void enableMsr ();

    Eventor getEventor ();

    ILineItemRenderer getLineItemRenderer ();

    OutputContextType getOutputContextType ();

    Map<TypeSafeMapKey<?>, ?> getSuppliedParameters ();

    int getTimeout ();

    /**
     * Submits a job for queued execution
     *
     * @param argWorker the job to execute
     */
    void queueWorker (Runnable argWorker);

    void queueWorkerAndWait (Runnable argWorker)
        throws InterruptedException;

    String[] sendCommand (IDeviceForm argForce, String argCmd, Integer argTimeout);

    String[] sendCommandAndValidate (IDeviceForm argForm, String[] argCmd, Integer argTimeout)
        throws JposException;

    /**
     * ItemsStateLevel passes a Runnable that refreshes the form when returning from a level that
     * compares greater, while the default state level passes null, so the modifier may be null.
     */
    void setCurrentForm (IDeviceForm argForm, Runnable argModifier, StateLevel argPrev);

}
