/*
 * Polls the server for the signature captured under this job's request id, using the inherited run
 * and poll loop. Each poll sends a signature request, and non-error responses reach
 * handleResponse. The job finishes only when the server reports completion with data, and the
 * decoded points then go to the service. Error codes are ignored, so polling simply continues.
 */
package dtv.hardware.service.sigcap.remote.job;

import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageBuilder;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageRequest;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageResponse;
import dtv.hardware.service.sigcap.remote.RemoteSigCapService;

import java.awt.Point;
import java.util.List;

/**
 * This job queries the server for a signature and hands the captured points to the service once the
 * capture is complete.
 * 
 */
public class RemoteSigCapGetJob extends AbstractRemoteSigCapJob implements
        IRemoteSigCapJob {
    /**
     * Constructor.
     */
    public RemoteSigCapGetJob(RemoteSigCapService argService) {
        super(argService);
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#getRequestMessage()
     */
    @Override
    public RemoteSigCapMessageRequest getRequestMessage() {
        return RemoteSigCapMessageBuilder.getSignatureRequest(getRequestId());
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#handleErrorCode(int)
     */
    @Override
    public void handleErrorCode(int argCode) {
        // Ignoring the code keeps isComplete false, so the next poll asks again.
        return;
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#handleResponse(dtv.hardware.service.sigcap.remote.RemoteSigCapMessageResponse)
     */
    @Override
    public void handleResponse(RemoteSigCapMessageResponse argResponse) {
        // Both tests are needed because readMessageResponse sets the points to null when the data
        // length is 0, so toArray would fail on a COMPLETE reply without data; such a reply just
        // leads to another poll. For example, a data length of 3 gives 3 points read from 24
        // bytes.
        if ((SIG_STATUS_COMPLETE == argResponse
                .getResponseCode())
                && (argResponse.getDataLength() > 0)) {
            List<Point> points = argResponse.getPoints();
            Point[] arrPoints = points.toArray(new Point[0]);
            service_.signatureComplete(arrPoints, false);
            setComplete(true);
        }
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.AbstractRemoteSigCapJob#handleSocketError()
     */
    @Override
    protected boolean handleSocketError() {
        // Returning true makes poll skip the request on the null socket. Unlike the other jobs,
        // this one does not set its own complete flag here.
        service_.forceJobCompletion();
        service_.signatureComplete(new Point[0], false);
        return true;
    }
}
