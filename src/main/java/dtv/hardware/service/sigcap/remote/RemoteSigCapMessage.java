package dtv.hardware.service.sigcap.remote;

/**
 * Represents a request or a response message sent between a sigcap client and server.
 */
public class RemoteSigCapMessage {

    /**
     * The number of bytes in the message data.
     */
    private int dataLength_;

    /**
     * A constant which represents the requested action for the sigcap server.
     */
    private int requestCode_;

    /**
     * A monotonically increasing sequence number for sigcap requests.
     */
    private int requestId_;

    /**
     * A constant which represents the sigcap server response to a sigcap request.
     */
    private int responseCode_;

    /**
     * Returns the number of bytes in the message data.
     * @return the number of bytes in the message data
     */
    public int getDataLength() {
        // The builder writes this as the fourth 4-byte header int and uses it to size the message.
        return this.dataLength_;
    }

    /**
     * Returns a constant which represents the requested action for the sigcap server.
     * @return a constant which represents the requested action for the sigcap server
     */
    public int getRequestCode() {
        return this.requestCode_;
    }

    /**
     * Returns a monotonically increasing sequence number for sigcap requests.
     * @return a monotonically increasing sequence number for sigcap requests
     */
    public int getRequestId() {
        return this.requestId_;
    }

    /**
     * Returns a constant which represents the sigcap server response to a sigcap request.
     * @return a constant which represents the sigcap server response to a sigcap request
     */
    public int getResponseCode() {
        return this.responseCode_;
    }

    /**
     * Sets the number of bytes in the message data.
     * @param  argDataLength the number of bytes in the message data
     */
    public void setDataLength(int argDataLength) {
        // Not checked against the data. The builder copies exactly this many bytes from the
        // request data, so it must equal the data's encoded byte count.
        this.dataLength_ = argDataLength;
    }

    /**
     * Sets a constant which represents the requested action for the sigcap server.
     * @param  argRequestCode a constant which represents the requested action for the sigcap server
     */
    public void setRequestCode(int argRequestCode) {
        this.requestCode_ = argRequestCode;
    }

    /**
     * Sets a monotonically increasing sequence number for sigcap requests.
     * @param  argRequestId a monotonically increasing sequence number for sigcap requests
     */
    public void setRequestId(int argRequestId) {
        // Nothing here enforces that the value increases; that is up to the caller.
        this.requestId_ = argRequestId;
    }

    /**
     * Sets a constant which represents the sigcap server response to a sigcap request.
     * @param  argResponseCode a constant which represents the sigcap server response to a sigcap request
     */
    public void setResponseCode(int argResponseCode) {
        // In requests built by RemoteSigCapMessageBuilder this is always -1.
        this.responseCode_ = argResponseCode;
    }

}
