package dtv.hardware.service.sigcap.remote;

import dtv.hardware.service.sigcap.remote.job.IRemoteSigCapConstants;
import dtv.util.ByteUtils;

/**
 * This is a RemoteSignatureCapture specific utility class that provides convenience methods for creating
 * messages used to communicate with the RemoteSignatureCapture server.
 */
public class RemoteSigCapMessageBuilder implements IRemoteSigCapConstants {

    /**
     * Creates a default response to a request.
     * @return a default response to a request
     */
    static public RemoteSigCapMessageResponse createDefaultResponse() {
        RemoteSigCapMessageResponse retVal = new RemoteSigCapMessageResponse();
        // CLIENT_READ_ERROR makes an unfilled response count as an error under isErrorCode.
        retVal.setRequestCode(SIG_REQ_GET); // 0x00000000
        retVal.setRequestId(0);
        retVal.setResponseCode(SIG_STATUS_CLIENT_READ_ERROR);
        retVal.setDataLength(0);

        return retVal;
    }

    /**
     * Get the bytes required to write the given request to the signature capture server.
     * @param  argMessage the request
     * @return the bytes for the given request
     */
    static public byte[] getBytesForMessageRequest(RemoteSigCapMessageRequest argMessage) {
        if (null == argMessage) {
            // A null request yields zero bytes, with no header at all.
            return new byte[0];
        }

        // 16-byte header of four 4-byte ints, followed by the data
        byte[] msg = new byte[16 + argMessage.getDataLength()];
        // Example: a set-text request for "Hi" has a data length of 2, giving an 18-byte message
        // with the text at offsets 16 and 17.
        int off = 0;

        // Takes only the first 4 bytes of each ByteUtils.toByteArray result, so byte order follows
        // that method.
        System.arraycopy(ByteUtils.toByteArray(argMessage.getRequestCode()), 0, msg, off, 4);
        off = off + 4;

        System.arraycopy(ByteUtils.toByteArray(argMessage.getRequestId()), 0, msg, off, 4);
        off = off + 4;

        System.arraycopy(ByteUtils.toByteArray(argMessage.getResponseCode()), 0, msg, off, 4);
        off = off + 4;

        System.arraycopy(ByteUtils.toByteArray(argMessage.getDataLength()), 0, msg, off, 4);
        off = off + 4;

        if (argMessage.getDataLength() > 0) {
            // Data must be non-null whenever the length is above zero. getBytes() uses the default
            // charset, which matches how getSetTextRequest computed the length.
            System.arraycopy(argMessage.getData().getBytes(), 0, msg, off, argMessage.getDataLength());
        }

        return msg;
    }

    /**
     * Get a request for the server to cancel processing for the given request ID.
     * @param  argRequestId the request ID to cancel
     * @return a request for the server to cancel additional processing for the given request ID
     */
    static public RemoteSigCapMessageRequest getCancelRequest(int argRequestId) {

        RemoteSigCapMessageRequest retVal = getDefaultMessageRequest(argRequestId);
        // A cancel request carries no data, so it encodes to the 16-byte header alone.
        retVal.setRequestCode(SIG_REQ_CANCEL);
        return retVal;

    }

    /**
     * Get a default request for the given request ID.
     * @param  argRequestId the default request ID to create
     * @return a default request for the given request ID
     */
    static public RemoteSigCapMessageRequest getDefaultMessageRequest(int argRequestId) {

        RemoteSigCapMessageRequest retVal = new RemoteSigCapMessageRequest();
        // -1 is a placeholder; each get*Request method replaces it with a real request code.
        retVal.setRequestCode(-1);
        retVal.setRequestId(argRequestId);
        retVal.setResponseCode(SIG_STATUS_CLIENT_READ_ERROR);
        // This later call wins, so requests carry -1 as their response code.
        retVal.setResponseCode(-1);
        retVal.setDataLength(0);
        retVal.setData(null);

        return retVal;

    }

    /**
     * Get a request which instructs the server to use the given text when displaying the signature capture dialog.
     * @param  argRequestId the request ID to use
     * @param  argText      the text to use when displaying a signature
     * @return a request which instructs the server to use the given text when displaying the signature capture dialog
     */
    static public RemoteSigCapMessageRequest getSetTextRequest(int argRequestId, String argText) {
        RemoteSigCapMessageRequest retVal = getDefaultMessageRequest(argRequestId);
        retVal.setRequestCode(SIG_REQ_SET_TEXT);
        // Length in encoded bytes, not characters, so text with non-ASCII characters may be longer
        // than argText.length(). argText must not be null.
        retVal.setDataLength(argText.getBytes().length);
        retVal.setData(argText);

        return retVal;
    }

    /**
     * This will put together a request to grab a signature from the server.
     * @param  argRequestId the request ID to use
     * @return a request to grab a signature from the server
     */
        static public RemoteSigCapMessageRequest getSignatureRequest(int argRequestId) {
        RemoteSigCapMessageRequest retVal = getDefaultMessageRequest(argRequestId);
        retVal.setRequestCode(SIG_REQ_GET);
        return retVal;
    }

}
