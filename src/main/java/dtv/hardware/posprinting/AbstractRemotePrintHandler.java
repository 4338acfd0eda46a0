package dtv.hardware.posprinting;

import dtv.hardware.service.posprinter.RemotePrintJob;
import dtv.ipc.IPCException;
import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;
import dtv.util.Base64;
import dtv.util.ByteDumpFormat;
import dtv.util.ByteUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * An abstract class representing the API for remote printing.
 */
public abstract class AbstractRemotePrintHandler implements IIpcService {

    private static final Logger LOG = LogManager.getLogger(AbstractRemotePrintHandler.class);

    /**
     * Handles a remote print IPC request. The "receiptData" parameter is base64 encoded, and its
     * first byte selects the operation. Every failure is reported in the response map rather than
     * thrown.
     */
    @Override
    public Map<String, String> invoke(IpcRequest argRequest) {
        EntryMessage entry = LOG.traceEntry("invoke({})", () -> "request:" + argRequest);
        Map<String, String> responseMap = new HashMap<>();
        if (!isEnabled()) {
            addErrorResponse(responseMap, "Remote printing servicing is not enabled.");
            return LOG.traceExit(entry, responseMap);
        }
        // Enabled state is checked before anything is decoded. A disabled handler answers with an
        // error response even if the request is malformed.
        String encodedData = argRequest.getParams().get("receiptData");
        String serviceRequester = argRequest.getRequesterDescription();
        try {
            if (encodedData == null) {
                throw new IPCException("No receipt data was found in the remote print request.");
            }
            byte[] decodedContents;
            decodedContents = Base64.base64ToByteArray(encodedData);
            // An empty decoded payload throws an index exception here. The catch below turns it
            // into an error response.
            byte instruction = decodedContents[0];
            // first byte selects the request type: -53 is a print request, -50 a wait for completion
            switch (instruction) {
                case IRemotePrintConstants.START_PRINT_JOB: {
                    // A print request is laid out as 1 instruction byte, then a 4-byte length,
                    // then the receipt bytes. For 100 receipt bytes the decoded array holds 105
                    // bytes and the length field holds 100.
                    byte[] receiptDataSizeBytes = new byte[4];
                    System.arraycopy(decodedContents, 1, receiptDataSizeBytes, 0, 4);
                    int expectedReceiptDataSize = ByteUtils.toInt(receiptDataSizeBytes);
                    int actualReceiptDataSize = decodedContents.length - 5;
                    // A mismatched length rejects the request before any job is built. If the
                    // payload is shorter than 5 bytes, the copy above throws first.
                    if (expectedReceiptDataSize != actualReceiptDataSize) {
                        throw new IPCException("The size of the data received in the remote print "
                            + "request is not equal to the size of the data that expected. This "
                            + "indicates a corruption of the intended data. Printing will not occur.");
                    }
                    byte[] receiptData = new byte[actualReceiptDataSize];
                    System.arraycopy(decodedContents, 5, receiptData, 0, actualReceiptDataSize);
                    LOG.debug(() -> "------- received message -------\n" + ByteUtils.toString(receiptData, ByteDumpFormat.HEX_PLUS_CHARS) + "\n-------------------");
                    RemotePrintJob job = RemotePrintJob.make(receiptData);
                    processJob(responseMap, serviceRequester, job);
                    // This is set after processJob, so a subclass that throws leaves only the
                    // error keys written by the catch.
                    responseMap.put("successful", String.valueOf(true));
                    break;
                }
                case IRemotePrintConstants.WAIT_FOR_COMPLETION: {
                    // A missing "jobId" reaches the handler as -1. A non-numeric value throws and
                    // is reported as an error.
                    handleWaitForCompletion(responseMap, getJobId(argRequest));
                    break;
                }
                default: {
                    addErrorResponse(responseMap, "malformed request");
                    break;
                }
            }
        } catch (Throwable ex) {
            // Error responses carry the exception message, which may be null for some exceptions.
            addErrorResponse(responseMap, ex.getMessage());
        }
        return LOG.traceExit(entry, responseMap);
    }

    /**
     * Builds an error response in the map to be returned when processing a remote print request.
     * 
     * @param argResponseMap the map that is returned with the remote print response that contains
     *        error information.
     * @param argErrorMessage the error message to be added to the response map.
     */
    protected final void addErrorResponse(Map<String, String> argResponseMap, String argErrorMessage) {
        EntryMessage entry = LOG.traceEntry("addErrorResponse({})", argErrorMessage);
        argResponseMap.put("successful", String.valueOf(false));
        argResponseMap.put("errorMessage", argErrorMessage);
        //
        // the job status is reported as an error
        // whether or not the job actually exists.
        //
        argResponseMap.put("jobStatus", PrintJobStatus.ERROR.name());
        LOG.traceExit(entry);
    }

    /**
     * Builds an error response in the map to be returned when processing a remote print request for
     * a job that is not recognized as being available for query by this handler.
     * 
     * @param argResponseMap the map that is returned with the remote print response that contains
     *        error information.
     */
    protected final void addJobNotFoundError(Map<String, String> argResponseMap, int argJobId) {
        EntryMessage entry = LOG.traceEntry("addJobNotFoundError({})", argJobId);
        addErrorResponse(argResponseMap, "job [" + argJobId + "] not found");
        LOG.traceExit(entry);
    }

    /**
     * Handles the request to ask for a status of a print job. Currently set as to default to say
     * that print tasks are not recognized here.
     * 
     * @param argResponseMap the response to be prepared.
     * @param argJobId the job id to query.
     */
    protected void handleStatusRequest(Map<String, String> argResponseMap, int argJobId) {
        EntryMessage entry = LOG.traceEntry("AbstractRemotePrintHandler.handleStatusRequest({})", argJobId);
        addJobNotFoundError(argResponseMap, argJobId);
        LOG.traceExit(entry);
    }

    /**
     * Handles the request to wait for a print job to complete. Not supported by default.
     * 
     * @param argResponseMap the response to be prepared.
     * @param argJobId the job id to query.
     */
    protected void handleWaitForCompletion(Map<String, String> argResponseMap, int argJobId) {
        EntryMessage entry = LOG.traceEntry("AbstractRemotePrintHandler.handleWaitForCompletion({})", argJobId);
        addErrorResponse(argResponseMap, "wait for completion not supported");
        LOG.traceExit(entry);
    }

    /**
     * Determines whether remote printing is set up to be serviced.
     * 
     * @return true if this handler can deal with requests to remotely print. false otherwise.
     */
    protected abstract boolean isEnabled();

    /**
     * Processes a job to perform a remote print.
     * 
     * @param argResponseMap the response to be returned to the caller.
     * @param argRequester a free form description of the requester of a supplied job.
     * @param argJob the print job to process.
     */
    protected abstract void processJob(Map<String, String> argResponseMap, String argRequester, RemotePrintJob argJob) throws IPCException;

    private int getJobId(IpcRequest argRequest) {
        EntryMessage entry = LOG.traceEntry();
        String jobId = argRequest.getParams().get("jobId");
        if (jobId == null) {
            return LOG.traceExit(entry, -1);
        }
        return LOG.traceExit(entry, Integer.parseInt(jobId));
    }
}
