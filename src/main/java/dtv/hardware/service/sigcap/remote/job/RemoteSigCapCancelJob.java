/*
 * Sends the server a cancel for the signature request named by this job's request id, repeating
 * through the inherited run and poll loop until done. Each poll opens a socket, writes the cancel
 * request and passes any non-error response to handleResponse. Error codes are ignored, so the job
 * keeps polling. It ends either on an OK reply or when no socket can be opened, and each ending
 * reports an empty signature to the service with a different flag.
 */
package dtv.hardware.service.sigcap.remote.job;

import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageBuilder;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageRequest;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageResponse;
import dtv.hardware.service.sigcap.remote.RemoteSigCapService;

import java.awt.Point;

/**
 * This job is used when a cancellation needs to be sent to the signature capture services on the server.
 * 
 */
public class RemoteSigCapCancelJob extends AbstractRemoteSigCapJob implements
        IRemoteSigCapJob {
    /**
     * @see dtv.hardware.service.sigcap.remote.job.AbstractRemoteSigCapJob#AbstractRemoteSigCapJob(RemoteSigCapService)
     */
    public RemoteSigCapCancelJob(RemoteSigCapService argService) {
        super(argService);
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#getRequestMessage()
     */
    @Override
    public RemoteSigCapMessageRequest getRequestMessage() {
        return RemoteSigCapMessageBuilder.getCancelRequest(getRequestId());
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#handleErrorCode(int)
     */
    @Override
    public void handleErrorCode(int argCode) {
        // Error codes are ignored.
        return;
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#handleResponse(dtv.hardware.service.sigcap.remote.RemoteSigCapMessageResponse)
     */
    @Override
    public void handleResponse(RemoteSigCapMessageResponse argResponse) {
        // Only code 0 (SIG_STATUS_OK) ends the job, passing true to the service; any other
        // non-error code leaves isComplete false, so run polls again after the poll interval.
        if (0 == argResponse.getResponseCode()) {
            service_.signatureComplete(new Point[0], true);
            setComplete(true);
            return;
        }
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.AbstractRemoteSigCapJob#handleSocketError()
     */
    @Override
    protected boolean handleSocketError() {
        // Reached when createSocket returned null; returning true makes poll return before using
        // the null socket, and setComplete(true) stops the run loop.
        service_.signatureComplete(new Point[0], false);
        setComplete(true);
        return true;
    }
}
