/*
 * Waits on a background thread for a document to be inserted into a POS printer's slip station,
 * then reports the outcome to the hardware manager as a status event. run first clears the station
 * with one removal cycle, then beginInsertionLoop polls beginInsertion in one-second attempts,
 * retrying on a timeout or error code 204. run maps the final result or error to an insert-begun,
 * timeout or insert-failed event. Once an exit has been requested, errors are not logged and no
 * event is fired.
 */
package dtv.hardware.posprinting;

import dtv.hardware.IHardwareMgr;
import dtv.hardware.types.DtvHardwareEventType;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;

import org.apache.log4j.Logger;

public class BeginInsertionThread extends AbstractPrintThread {
    private static final Logger logger_ = Logger.getLogger(BeginInsertionThread.class);
    /**
     * Shared by all instances to number thread names; the pre-increment makes the first thread
     * "BeginSlipInsertionThread-1".
     */
    private static int index_ = 0;
    private final POSPrinter printControl_;
    private final ISlipStation parent_;
    private final IHardwareMgr hardwareMgr_;

    public BeginInsertionThread(POSPrinter argPrintControl, ISlipStation argParent, IHardwareMgr argHardwareMgr) {
        super(argHardwareMgr.getHardwareThreadGroup(), "BeginSlipInsertionThread-" + ++index_);
        printControl_ = argPrintControl;
        parent_ = argParent;
        hardwareMgr_ = argHardwareMgr;
    }

    @Override
    public void run() {
        DtvHardwareEventType resultEventType = null;
        try {
            // Run one removal cycle before inserting; a failure here is expected and only logged.
            try {
                printControl_.beginRemoval(30000);
                printControl_.endRemoval();
            } catch (JposException ex) {
                // report only - do nothing
                logger_.debug("CAUGHT EXPECTED EXCEPTION", ex);
            }

            beginInsertionLoop();
            resultEventType = DtvHardwareEventType.DOCUMENT_INSERT_BEGUN;
        } catch (JposException ex) {
            // After requestExit, the exception thrown by the loop's exit check is expected, so it
            // is neither logged nor reported.
            if (!exiting()) {
                String errorMsg = null;
                if (ex.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
                    errorMsg = "timeout in beginInsertion";
                    resultEventType = DtvHardwareEventType.DOCUMENT_TIMEOUT;
                } else {
                    errorMsg = "problem in beginInsertion";
                    resultEventType = DtvHardwareEventType.DOCUMENT_INSERT_FAILED;
                }
                hardwareMgr_.logJposException(errorMsg, parent_, ex);
            }
        }
        // Also checked on success, so a thread told to exit after insertion began fires no event;
        // resultEventType is non-null whenever this check passes.
        if (!exiting()) {
            hardwareMgr_.fireStatusUpdateEvent(parent_, resultEventType);
        }
    }

    private void beginInsertionLoop() throws JposException {
        JposException savedException = null;
        // Up to 30 attempts of 1000 ms each, about 30 seconds in all, the same as the removal wait
        // in run.
        for (int i = 0; i < 30; ++i) {
            try {
                if (logger_.isDebugEnabled()) {
                    logger_.debug("Starting inserting loop iteration.  i = " + i);
                }
                // Cleared at the start of each pass, so a success after earlier timeouts ends the
                // loop instead of rethrowing a stale error.
                savedException = null;
                // The failure code thrown here is not retryable, so the catch below rethrows it at
                // once.
                if (exiting()) {
                    throw new JposException(JposConst.JPOS_E_FAILURE, "thread interrupted");
                }
                printControl_.beginInsertion(1000);
            } catch (JposException ex) {
                switch (ex.getErrorCode()) {
                case JposConst.JPOS_E_TIMEOUT:
                case 204:
                    // Retry; the last such exception is rethrown once the loop runs out.
                    savedException = ex;
                    break;
                default:
                    // Throwing the generic exception out
                    throw ex;
                }
            }
            // A null here means beginInsertion returned normally.
            if (savedException == null) {
                break;
            }
        }
        // Every attempt ended in a retryable error; if the thirtieth was a timeout, run reports
        // DOCUMENT_TIMEOUT, but if it was code 204, run reports DOCUMENT_INSERT_FAILED.
        if (savedException != null) {
            throw savedException;
        }
    }

}
