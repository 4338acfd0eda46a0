package dtv.hardware.service.sigcap.remote;

import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.sigcap.AbstractSigcapService;
import dtv.hardware.service.sigcap.remote.job.RemoteSigCapCancelJob;
import dtv.hardware.service.sigcap.remote.job.RemoteSigCapGetJob;
import dtv.hardware.service.sigcap.remote.job.RemoteSigCapSetTextJob;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * This is a service which allows for the remote sigcap server to be used for signature information.
 */
public class RemoteSigCapService extends AbstractSigcapService {

    /**
     * The instance work job used to send cancel messages.
     */
    private RemoteSigCapCancelJob jobCancel_ = null;

    /**
     * The instance work job used to get points back.
     */
    private RemoteSigCapGetJob jobGet_ = null;

    /**
     * The instance work job used to set the prompt text.
     */
    private RemoteSigCapSetTextJob jobSetText_ = null;

    /**
     * The request ID which monotonically increases.
     */
    private static int requestId_ = 0;

    /**
     * Used to indicate if the sigcap operation ended early.
     */
    private boolean earlyTermination_;

    public RemoteSigCapService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    /**
     * Starting capturing the signature on the device.
     * @param  argArg0                      information regarding the signature capture
     * @throws JposException                if a jpos exception occurs
     * @see RemoteSigCapGetJob
     */
    public void beginCapture(String argArg0) throws JposException {
        // A new get job starts only when none is running; calling again during a capture does
        // nothing.
        if (null == this.jobGet_ || this.jobGet_.isComplete()) {
            this.jobGet_ = new RemoteSigCapGetJob(this);
            // requestId_ is static and shared by all instances. The thread is named with the value
            // before the increment, so the first is "-0" and the ID then becomes 1.
            new Thread(this.jobGet_, "Remote Sig Cap Get-" + requestId_++).start();
            earlyTermination_ = false;
        }
    }

    /**
     * Stop capturing the signature on the device.
     * @throws JposException if a jpos exception occurs
     * @see RemoteSigCapCancelJob
     */
    public void endCapture() throws JposException {
        if (null != this.jobGet_ && !this.jobGet_.isComplete()) {
            this.jobGet_.setComplete(true);
            this.jobGet_.setPollInterval(0);

            // After forceJobCompletion, no new cancel job starts until the next beginCapture
            // clears earlyTermination_.
            if (null == this.jobCancel_ || (this.jobCancel_.isComplete() && !earlyTermination_)) {
                this.jobCancel_ = new RemoteSigCapCancelJob(this);
                // The cancel thread reuses the current ID without advancing it.
                new Thread(this.jobCancel_, "Remote Sig Cap Cancel-" + requestId_).start();
            }
        }
    }

    /**
     * Forces completion of the current set of jobs.
     */
    public void forceJobCompletion() {
        if (null != jobSetText_ && !jobSetText_.isComplete()) {
            jobSetText_.setComplete(true);
        }

        if (null != jobGet_ && !jobGet_.isComplete()) {
            jobGet_.setComplete(true);
        }

        if (null != jobCancel_ && !jobCancel_.isComplete()) {
            jobCancel_.setComplete(true);
        }
        // This stays true until the next beginCapture starts a new get job.
        earlyTermination_ = true;
    }

    /**
     * Returns the current request ID to use.
     * @return the current request ID to use
     */
    public static int getRequestId() {
        return requestId_;
    }

    /**
     * {@inheritDoc}
     */
    protected void doClose() throws Exception {
        // Closing only ends any capture in progress.
        this.endCapture();
    }

    /**
     * {@inheritDoc}
     */
    protected void doDirectIO(int argCommand, int[] argData, Object argObject) throws Exception {
        switch (argCommand) {
            case SET_SIGNATURE_MESSAGE:
                // Text that is not a String, or that arrives while a get job is running, is
                // ignored without error.
                if ((argObject instanceof String) && (this.jobGet_ == null || this.jobGet_.isComplete())) {
                    String strText = (String) argObject;
                    this.jobSetText_ = new RemoteSigCapSetTextJob(this, strText);
                    new Thread(this.jobSetText_, "Remote Sig Cap Set Text-" + requestId_).start();
                    // Blocks the caller for 300 ms. The set-text thread is not joined, so it may
                    // still be running when this returns.
                    Thread.sleep(300);
                }
                break;

            default:
                // Any command other than SET_SIGNATURE_MESSAGE is rejected with JPOS_E_ILLEGAL.
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks) throws Exception {
        super.doOpen(argLogicalDeviceName, argEventCallbacks);
        clearInput();
    }

    protected String getActualHardwareDescription() {
        return "MICROS Retail Remote SignatureCapture";
    }

    protected String getActualHardwareName() {
        return "MICROS Retail Remote SignatureCapture";
    }

    protected String getActualServiceDescription() {
        return "MICROS Retail Remote SignatureCapture Service";
    }

}
