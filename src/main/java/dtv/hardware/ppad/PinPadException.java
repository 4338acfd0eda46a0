package dtv.hardware.ppad;

/**
 * An Exception that indicates a PIN Pad exception or error occurred.
 * 
 */
public class PinPadException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the throwable itself if it is already a PinPadException, otherwise wraps it in one.
     * 
     * @param argThrowable the throwable to convert
     */
    public static PinPadException toPinPadException(Throwable argThrowable) {
        // An existing PinPadException is returned as is rather than wrapped again, keeping one
        // layer around the original cause.
        if (argThrowable instanceof PinPadException) {
            return (PinPadException) argThrowable;
        }
        // Any other throwable, including a null one, becomes the cause of a new PinPadException.
        return new PinPadException(argThrowable);
    }

    /**
     * Creates a new PinPadException.java instance
     */
    public PinPadException() {

    }

    /**
     * Creates a new PinPadException.java instance
     * 
     * @param argMessage the detail message
     */
    public PinPadException(String argMessage) {
        super(argMessage);
    }

    /**
     * Creates a new PinPadException.java instance
     * 
     * @param argMessage the detail message
     * @param argCause the cause
     */
    public PinPadException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    /**
     * Creates a new PinPadException.java instance
     * 
     * @param argCause the cause
     */
    public PinPadException(Throwable argCause) {
        super(argCause);
    }

}
