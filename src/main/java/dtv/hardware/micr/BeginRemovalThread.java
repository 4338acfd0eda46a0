package dtv.hardware.micr;

import dtv.hardware.IHardwareMgr;
import dtv.hardware.types.DtvHardwareEventType;

import jpos.JposConst;
import jpos.JposException;
import jpos.MICR;

/**
 * This class encapsulates the task to start the document removal process and is intended to be
 * run is a separate thread.
 * 
 *
 */
public class BeginRemovalThread extends AbstractMicrThread {

    private static int index_ = 0;

    private final MICR micr_;                // Device instance 
    private final IDtvMicr dtvMicr_;          // Our device representation.
    private final IHardwareMgr hardwareMgr_; // our hardware mgr instance
   
    
    /**
     * Constructs a task object to start the document removal process.
     * 
     * @param argMicr micr device to control
     * @param argDtvMicr proxy device for notification
     * @param argHardwareMgr
     */
    public BeginRemovalThread(MICR argMicr, IDtvMicr argDtvMicr, IHardwareMgr argHardwareMgr) {
        super(argHardwareMgr.getHardwareThreadGroup(), "BeginMicrRemovalThread-" + ++index_);
        micr_ = argMicr;
        dtvMicr_ = argDtvMicr;
        hardwareMgr_ = argHardwareMgr;
    }

    @Override
    public void run() {
        DtvHardwareEventType resultEventType = null;

        try {
            micr_.setDeviceEnabled(true);
            micr_.beginRemoval(30000);

            resultEventType = DtvHardwareEventType.DOCUMENT_REMOVAL_BEGUN;
            // The document is marked absent only after a successful beginRemoval.
            hardwareMgr_.setDocumentPresent(false);
        }
        catch (JposException ex) {
            String errorMsg = null;

            switch (ex.getErrorCode()) {
                // Code 106 still counts as removal begun, and no error is logged for it.
                case JposConst.JPOS_E_ILLEGAL:
                    resultEventType = DtvHardwareEventType.DOCUMENT_REMOVAL_BEGUN;
                    break;
                case JposConst.JPOS_E_TIMEOUT:
                    errorMsg = "timeout in beginRemoval";
                    resultEventType = DtvHardwareEventType.DOCUMENT_TIMEOUT;
                    break;
                default:
                    errorMsg = "problem in beginRemoval";
                    resultEventType = DtvHardwareEventType.DOCUMENT_REMOVAL_FAILED;
                    break;
            }

            if (errorMsg != null) {
                hardwareMgr_.logJposException(errorMsg, dtvMicr_, ex);
            }
        }

        hardwareMgr_.fireStatusUpdateEvent(dtvMicr_, resultEventType);
    }

}
