package dtv.hardware.service.sigcap.remote;

/**
 * Represents a request message sent from a sigcap client to a sigcap server.
 */
public class RemoteSigCapMessageRequest extends RemoteSigCapMessage {

    /**
     * The data to use for the request message.
     */
    private String data_;

    /**
     * Returns the data to use for the request message.
     * @return the data to use for the request message
     */
    public String getData() {
        return this.data_;
    }

    /**
     * Sets the data to use for the request message.
     * @param  argData the data to use for the request message
     */
    public void setData(String argData) {
        // May be null while the data length is 0, since the builder reads data only when the
        // length is positive.
        this.data_ = argData;
    }

}
