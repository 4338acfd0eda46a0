package dtv.hardware.auth;

/**
 * Checked exception signalling that the user cancelled an operation in progress.
 */
public class UserCancelledException extends Exception {
    /**
     * Serial number identifier.
     */
    private static final long serialVersionUID = 698797049235875376L;

    /**
     * Create a UserCancelledException.
     */
    public UserCancelledException() {
        super();
    }

    /**
     * Create a UserCancelledException with specified message.
     * @param message The message
     */
    public UserCancelledException(String message) {
        super(message);
    }

    /**
     * Create a UserCancelledException with specified message and cause.
     * @param message The message
     * @param cause The cause
     */
    public UserCancelledException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Create a UserCancelledException with specified cause.
     * @param cause The cause
     */
    public UserCancelledException(Throwable cause) {
        super(cause);
    }
}
