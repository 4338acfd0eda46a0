package dtv.hardware.micr;

import dtv.hardware.IHardwareMgr;
import dtv.hardware.types.DtvHardwareEventType;

import jpos.JposException;
import jpos.MICR;

import org.apache.log4j.Logger;

/**
 * This class encapsulates the task to start the document insertion process and is intended to be
 * run is a separate thread.
 * 
 *
 */
public class BeginInsertionThread extends AbstractMicrThread {


    private static final Logger logger_ = Logger.getLogger(BeginInsertionThread.class);

    /**
     * Unsynchronized counter used only to number thread names; concurrent construction may repeat
     * a number.
     */
    private static int index_ = 0;

    private final MICR micr_;                // Device instance 
    private final IDtvMicr dtvMicr_;          // Our device representation.
    private final IHardwareMgr hardwareMgr_; // our hardware mgr instance
   
    
    /**
     * Constructs a task object to start the document insertion process.
     * 
     * @param argMicr micr device to control
     * @param argDtvMicr proxy device for notification
     * @param argHardwareMgr
     */
    public BeginInsertionThread(MICR argMicr, IDtvMicr argDtvMicr, IHardwareMgr argHardwareMgr) {
        // The thread group comes from the hardware manager, so that manager must be non-null.
        super(argHardwareMgr.getHardwareThreadGroup(), "BeginMicrInsertionThread-" + ++index_);
        micr_ = argMicr;
        dtvMicr_ = argDtvMicr;
        hardwareMgr_ = argHardwareMgr;
}

    

    @Override
    public void run() {
        DtvHardwareEventType resultEventType = null;

        try {
            micr_.setDeviceEnabled(true);

            // Remove any document still in the device and discard pending
            // input before starting the insertion.
            micr_.setDataEventEnabled(false);
            // A removal failure here is expected when no document is present and is logged only at
            // debug level.
            try {
                micr_.beginRemoval(30000);
                micr_.endRemoval();
            }
            catch (JposException ex) {
                logger_.debug("CAUGHT EXPECTED EXCEPTION", ex);
            }
            micr_.clearInput();

            beginInsertionLoop();

            resultEventType = DtvHardwareEventType.DOCUMENT_INSERT_BEGUN;
        }
        catch (JposException ex) {
            // An interrupted thread reports nothing, neither log nor event, so a cancelled
            // insertion stays silent.
            if (!isInterrupted()) {
                String errorMsg = null;

                if (ex.getErrorCode() == jpos.JposConst.JPOS_E_TIMEOUT) {
                    errorMsg = "timeout in beginInsertion";
                    resultEventType = DtvHardwareEventType.DOCUMENT_TIMEOUT;
                }
                else {
                    errorMsg = "problem in beginInsertion";
                    resultEventType = DtvHardwareEventType.DOCUMENT_INSERT_FAILED;
                }

                hardwareMgr_.logJposException(errorMsg, dtvMicr_, ex);
            }
        }
        if (!isInterrupted()) {
            // resultEventType can still be null here if an exception other than JposException
            // escaped; that one is not caught and ends the thread first.
            hardwareMgr_.fireStatusUpdateEvent(dtvMicr_, resultEventType);
        }

        try {
            // Data events were turned off at the start; they are re-enabled on every path that
            // reaches here, success or failure.
            micr_.setDataEventEnabled(true);
        }
        catch (JposException ex) {
            hardwareMgr_.logJposException("problem enabling micr data events", dtvMicr_, ex);
        }
    }

    private void beginInsertionLoop() throws JposException {
        JposException savedException = null;

        // Up to 30 attempts of 1000 ms each, about 30 seconds in total, which matches the 30000 ms
        // removal wait.
        for (int i = 0; i < 30; i++) {
            try {
                if (logger_.isDebugEnabled()) {
                    logger_.debug("Starting inserting loop iteration.  i = " + i);
                }
                savedException = null; // if we repeated we need to clear out
                                       // the value from the last iteration
                if (exiting()) {
                    // The exit request is raised as an error code outside the retried ones, so it
                    // leaves the loop at once.
                    throw new JposException(jpos.JposConst.JPOS_E_FAILURE, "thread interrupted");
                }

                micr_.beginInsertion(1000);
            }
            catch (JposException ex) {
                switch (ex.getErrorCode()) {
                    // Codes 112 and 201 are retried; after the last attempt the saved one is
                    // rethrown, so the caller sees a timeout.
                    case jpos.JposConst.JPOS_E_TIMEOUT: // not a problem. Retry
                        savedException = ex;
                        break;
                    case 201: // not a problem. Retry
                        savedException = ex;
                        break;
                    default:
                        throw ex;
                }
            }
            if (savedException == null) {
                break;
            }
        }

        if (savedException != null) {
            throw savedException;
        }
    }

}
