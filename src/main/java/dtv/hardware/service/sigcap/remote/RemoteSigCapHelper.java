package dtv.hardware.service.sigcap.remote;

import dtv.hardware.service.sigcap.remote.job.IRemoteSigCapConstants;

/**
 * Utility methods for the remote sigcap service.
 */
public class RemoteSigCapHelper implements IRemoteSigCapConstants {

   /**
     * Return a human-readable description for the given result code.
     * @param  argCode the result code
     * @return a description of the given result code
     */
    public static String getStringForResponseCode(int argCode) {

        // Returned for any code that matches none of the cases below.
        String retVal = "Unknown Code";

        switch (argCode) {

            case SIG_STATUS_OK:
                retVal = "Status OK";
                break;

            case SIG_STATUS_PENDING:
                retVal = "Status Pending";
                break;

            case SIG_STATUS_COMPLETE:
                retVal = "Status Complete";
                break;

            case SIG_STATUS_CLIENT_ERROR:
                retVal = "Client Error";
                break;

            case SIG_STATUS_STATE_ERROR:
                retVal = "State Error";
                break;

            case SIG_STATUS_INVALID_REQID:
                retVal = "Invalid Request ID";
                break;

            case SIG_STATUS_CLIENT_READ_ERROR:
                retVal = "Client Read Error";
                break;

            case SIG_STATUS_RETRY_FULL:
                retVal = "Full Retry Required by Server";
                break;

            default: break;

        }

        return retVal;
    }

    /**
     * Return true if the given result code indicates the result was NOT a success and NOT in progress.
     * @param  argCode the result code
     * @return true if the result code indicates an error
     */
    static public boolean isErrorCode(int argCode) {
        // Only OK, PENDING and COMPLETE count as non-errors. Every other value, including
        // RETRY_FULL, -1 and unknown codes, is an error.
        return ((SIG_STATUS_OK != argCode) && (SIG_STATUS_PENDING != argCode) && (SIG_STATUS_COMPLETE != argCode));
    }

}
