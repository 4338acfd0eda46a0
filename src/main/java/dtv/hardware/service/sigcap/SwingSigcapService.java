/*
 * Shows signature capture in a Swing window: doOpen runs the base setup, creates the SigcapUI
 * window and clears input, after which begin, end, clear and message calls are forwarded to that
 * window until doClose disposes it and drops the reference. The forwarding methods therefore need
 * the service to be open.
 */
package dtv.hardware.service.sigcap;

import dtv.hardware.service.DtvJposEntry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * A service where the signature is captured on a swing screen.
 */
public class SwingSigcapService extends AbstractSigcapService {

    /**
     * Displays the signature capture window.
     */
    private SigcapUI ui_ = null;

    public SwingSigcapService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    /**
     * Start capturing the signature.
     */
    public void beginCapture(String argFormName) {
        // The form name argument is ignored, so the window always gets the same fixed prompt.
        ui_.beginCapture("Please Sign");
    }

    /**
     * {@inheritDoc}
     */
    public void clearInput() {
        super.clearInput();
        // The base service state is cleared first, then the window's input.
        ui_.clearInput();
    }

    /**
     * Stop capturing the signature.
     */
    public void endCapture() {
        ui_.endCapture();
    }

    /**
     * {@inheritDoc}
     */
    protected void doClose() {
        ui_.dispose();
        ui_ = null;
    }

    /**
     * {@inheritDoc}
     */
    protected void doDirectIO(int argCommand, int[] argData, Object argObject) throws JposException {
        switch(argCommand) {
            case SET_SIGNATURE_MESSAGE : {
                ui_.setMessage(argObject);
                break;
            }

            default: {
                // Any command other than the signature message is rejected as illegal.
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks) throws Exception {
        super.doOpen(argLogicalDeviceName, argEventCallbacks);
        ui_ = new SigcapUI(this);
        // This must run after ui_ is assigned, because clearInput forwards to the window.
        clearInput();
    }

    /**
     * {@inheritDoc}
     */
    protected String getActualHardwareDescription() {
        return "MICROS Retail Swing SignatureCapture";
    }

    /**
     * {@inheritDoc}
     */
    protected String getActualHardwareName() {
        return "MICROS Retail Swing SignatureCapture";
    }

    /**
     * {@inheritDoc}
     */
    protected String getActualServiceDescription() {
        return "MICROS Retail Swing SignatureCapture Service";
    }
}
