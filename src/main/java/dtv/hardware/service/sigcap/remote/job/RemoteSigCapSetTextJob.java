package dtv.hardware.service.sigcap.remote.job;

import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageBuilder;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageRequest;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageResponse;
import dtv.hardware.service.sigcap.remote.RemoteSigCapService;

/**
 * This job is used when we want to send some text that will be displayed during the signature capture process.
 * 
 */
public class RemoteSigCapSetTextJob extends AbstractRemoteSigCapJob implements
        IRemoteSigCapJob {
    private String text_ = null;

    /**
     * @see dtv.hardware.service.sigcap.remote.job.AbstractRemoteSigCapJob#AbstractRemoteSigCapJob(RemoteSigCapService)
     */
    public RemoteSigCapSetTextJob(RemoteSigCapService argService, String argText) {
        // The text is stored before the first poll builds the request, and the same text is sent
        // on every retry.
        super(argService);
        setText(argText);
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#getRequestMessage()
     */
    @Override
    public RemoteSigCapMessageRequest getRequestMessage() {
        return RemoteSigCapMessageBuilder.getSetTextRequest(getRequestId(),
                getText());
    }

    /**
     * Gets the text for this request.
     *
     * @return text for the request.
     */
    public String getText() {
        return text_;
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#handleErrorCode(int)
     */
    @Override
    public void handleErrorCode(int argCode) {
        return;
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.IRemoteSigCapJob#handleResponse(dtv.hardware.service.sigcap.remote.RemoteSigCapMessageResponse)
     */
    @Override
    public void handleResponse(RemoteSigCapMessageResponse argResponse) {
        // 0 is SIG_STATUS_OK. Any other non-error code leaves the job polling and resending the
        // same text.
        if (0 == argResponse.getResponseCode()) {
            setComplete(true);
            return;
        }
    }

    /**
     * Sets the string for this request.
     *
     * @param argText text for the request.
     */
    public void setText(String argText) {
        text_ = argText;
    }

    /**
     * @see dtv.hardware.service.sigcap.remote.job.AbstractRemoteSigCapJob#handleSocketError()
     */
    @Override
    protected boolean handleSocketError() {
        // A failed connection ends the job at once. The text is never sent, and the service is not
        // called back.
        setComplete(true);
        return true;
    }
}
