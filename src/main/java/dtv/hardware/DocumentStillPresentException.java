package dtv.hardware;

/**
 * Indicates that a document is still present.
 */
public class DocumentStillPresentException extends Exception {

    /**
     * Fixed version so serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public DocumentStillPresentException() {
    }

    /**
     * Constructor.
     *
     * @param message
     *            The exception message.
     */
    public DocumentStillPresentException(String message) {
        // Thrown when an operation cannot go on because a document is still present in the device.
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The throwable that caused this exception to occur.
     */
    public DocumentStillPresentException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     *
     * @param cause
     *            The throwable that caused this exception to occur.
     */
    public DocumentStillPresentException(Throwable cause) {
        super(cause);
    }

}
