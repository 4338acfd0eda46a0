/*
 * Keys and marker bytes for the messages that carry remote print jobs and their results.
 */
package dtv.hardware.posprinting;

/**
 * Constants needed to support remote printing.
 */
public interface IRemotePrintConstants {
    public static final byte START_PRINT_JOB = (byte) 0xCB;
    public static final byte WAIT_FOR_COMPLETION = (byte) 0xCE;
    /**
     * Request and reply parameter names for receipt data, success flag, error details, job id and
     * job status.
     */
    public static final String PARAM_RECEIPT_DATA = "receiptData";
    public static final String PARAM_SUCCESS_INDICATOR = "successful";
    public static final String PARAM_ERROR_MESSAGE = "errorMessage";
    public static final String PARAM_ERROR_CODE = "errorCode";
    public static final String PARAM_ERROR_TYPE = "errorType";
    public static final String PARAM_JOB_ID = "jobId";
    public static final String PARAM_JOB_STATUS = "jobStatus";
    /**
     * Values for the errorType parameter, separating JavaPOS failures from other exceptions.
     */
    public static final String ERROR_TYPE_EXCEPTION = "Exception";
    public static final String ERROR_TYPE_JPOS_EXCEPTION = "JposException";
}
