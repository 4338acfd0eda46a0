package dtv.hardware.service.sigcap.remote.job;

import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageRequest;
import dtv.hardware.service.sigcap.remote.RemoteSigCapMessageResponse;

/**
 * This is the API that all the jobs that support the signature capture mechanism must implement. Typically an object implementing this will be
 * run by a thread to do the necessary communication.
 */
public interface IRemoteSigCapJob extends IRemoteSigCapConstants {
    /**
     * Gets the request message specific to the type of job. This message holds the information that will be sent to the server.
     *
     * @return request object that will be sent to the server.
     */
    RemoteSigCapMessageRequest getRequestMessage();

    /**
     * Called internally when the job receives an error code from the server.
     *
     * @param argCode the error code
     */
    void handleErrorCode(int argCode);

    /**
     * The method is responsible for processing the incoming response message. This allows subclasses to do whatever they want to do with the
     * incoming message.
     *
     * @param argResponse the response message
     */
    void handleResponse(RemoteSigCapMessageResponse argResponse);
}
