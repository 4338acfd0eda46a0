package dtv.hardware.service.sigcap.remote.job;

/**
 * This interface defines all constants that are needed for communication via the signature capture service mechanism.
 *
 * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob
 */
public interface IRemoteSigCapConstants {
    /**
     * Request code to get a signature.
     */
    int SIG_REQ_GET = 0;

    /**
     * Request code to cancel a request for a signature.
     */
    int SIG_REQ_CANCEL = 1;

    /**
     * Request code to set the text displayed during a request for a signature.
     */
    int SIG_REQ_SET_TEXT = 2;

    /**
     * Any request that has completed without error has this status set in the response from the server.
     */
    int SIG_STATUS_OK = 0;

    /**
     * Response code used to represent that the service is pending.
     */
    int SIG_STATUS_PENDING = 1;

    /**
     * Response code used to represent that the service is complete.
     */
    int SIG_STATUS_COMPLETE = 2;

    /**
     * Response code used to represent a client error.
     */
    int SIG_STATUS_CLIENT_ERROR = 3;

    /**
     * Response code used to represent a state error.
     */
    int SIG_STATUS_STATE_ERROR = 4;

    /**
     * Response code used to represent an invalid request id.
     */
    int SIG_STATUS_INVALID_REQID = 5;

    /**
     * Response code used to represent a reading error.
     */
    int SIG_STATUS_CLIENT_READ_ERROR = 6;

    /**
     * Response code used to represent that retry request is full.
     */
    int SIG_STATUS_RETRY_FULL = 7;
}
