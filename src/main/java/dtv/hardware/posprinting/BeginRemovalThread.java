/*
 * Waits on a background thread up to 30 seconds for a document to be removed from a POS printer's
 * slip station, then fires one status event to the hardware manager: removal begun, timeout, or
 * removal failed, logging any error first. It never checks the exit flag, so it fires its event
 * even after requestExit.
 */
package dtv.hardware.posprinting;

import dtv.hardware.IHardwareMgr;
import dtv.hardware.types.DtvHardwareEventType;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;

public class BeginRemovalThread extends AbstractPrintThread {
    /**
     * Shared counter for thread names; the first thread is "BeginSlipRemovalThread-1".
     */
    private static int index_ = 0;
    private final POSPrinter printControl_;
    private final ISlipStation parent_;
    private final IHardwareMgr hardwareMgr_;

    public BeginRemovalThread(POSPrinter argPrintControl, ISlipStation argParent, IHardwareMgr argHardwareMgr) {
        super(argHardwareMgr.getHardwareThreadGroup(), "BeginSlipRemovalThread-" + ++index_);
        printControl_ = argPrintControl;
        parent_ = argParent;
        hardwareMgr_ = argHardwareMgr;
    }

    @Override
    public void run() {
        String errorMsg = null;
        DtvHardwareEventType resultEventType = null;
        try {
            printControl_.beginRemoval(30000);
            resultEventType = DtvHardwareEventType.DOCUMENT_REMOVAL_BEGUN;
        } catch (JposException ex) {
            if (ex.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
                errorMsg = "timeout in beginRemoval";
                resultEventType = DtvHardwareEventType.DOCUMENT_TIMEOUT;
            } else {
                errorMsg = "problem in beginRemoval";
                resultEventType = DtvHardwareEventType.DOCUMENT_REMOVAL_FAILED;
            }
            hardwareMgr_.logJposException(errorMsg, parent_, ex);
        }
        // Both the success path and the catch assign resultEventType, so it is never null here.
        hardwareMgr_.fireStatusUpdateEvent(parent_, resultEventType);
    }
}
