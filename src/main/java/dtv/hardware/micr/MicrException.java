/*
 * Checked exception that the end-insertion and end-removal workers throw around a device
 * JposException, which endInsertion and endRemoval unwrap and rethrow.
 */
package dtv.hardware.micr;

public class MicrException extends Exception {
    private static final long serialVersionUID = 1L;

    public MicrException() {
        super();
    }

    public MicrException(String message) {
        super(message);
    }

    public MicrException(String message, Throwable cause) {
        super(message, cause);
    }

    public MicrException(Throwable cause) {
        super(cause);
    }
}
