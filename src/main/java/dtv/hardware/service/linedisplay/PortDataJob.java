/*
 * Pairs one piece of output with the listener to notify when the serial thread has written it.
 * Both constructors reject null. Text from a StringBuilder is read only when getData runs.
 */
package dtv.hardware.service.linedisplay;

public class PortDataJob {
    private final Object data_;
    private final IRs232CompletionListener callback_;

    /**
     * Constructor
     */
    public PortDataJob(final String argData, final IRs232CompletionListener argCallback) {
        if (argCallback == null || argData == null) {
            throw new NullPointerException();
        }
        data_ = argData;
        callback_ = argCallback;
    }

    /**
     * Constructor
     */
    public PortDataJob(final StringBuilder argData, final IRs232CompletionListener argCallback) {
        if (argCallback == null || argData == null) {
            throw new NullPointerException();
        }
        data_ = argData;
        callback_ = argCallback;
    }

    /**
     * Get callback
     *
     * @return the callback
     */
    public IRs232CompletionListener getCallback() {
        return callback_;
    }
    /**
     * Get data packet
     *
     * @return the data
     */
    public String getData() {
        // For a StringBuilder job this gives the builder's contents at send time, not at posting
        // time.
        return data_.toString();
    }
}
