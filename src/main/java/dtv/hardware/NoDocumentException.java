package dtv.hardware;

/**
 * Indicates that no document was inserted in a document handling device (slip station, MICR); the
 * cause is the device failure that showed it.
 */
public class NoDocumentException extends Exception {

    /**
     * The class adds no fields, so the serial form never changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The message becomes the cause's toString, or null when there is no cause.
     */
    public NoDocumentException(Throwable cause) {
        super(cause);
    }
}
