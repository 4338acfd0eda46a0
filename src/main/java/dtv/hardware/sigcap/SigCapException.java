package dtv.hardware.sigcap;

/**
 * Thrown when there is an error with the signature capture device.
 * 
 */

public class SigCapException extends Exception {
    private static final long serialVersionUID = 1L;
    
    /**
     * Returns {@code argThrowable} itself if it already is a {@code SigCapException}, otherwise wraps it.
     * 
     * @param argThrowable throwable to convert
     * @return sigcap exception
     */
    public static SigCapException toSigCapException(Throwable argThrowable) {
        
        // An existing SigCapException is returned as is, so it is not wrapped a second time.
        if(argThrowable instanceof SigCapException) {
            return (SigCapException) argThrowable;
        } else {
            return new SigCapException(argThrowable);
        }
        
    }

    /**
     * Constructor.
     */
    public SigCapException() {
        // nothing additional
    }

    /**
     * Constructor with a message.
     * 
     * @param argMessage message
     */
    public SigCapException(String argMessage) {
        super(argMessage);
    }

    /**
     * Constructor with a message and root cause.
     * 
     * @param argMessage message
     * @param argCause original exception
     */
    public SigCapException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    /**
     * Constructor with a root cause.
     * 
     * @param argCause original exception
     */
    public SigCapException(Throwable argCause) {
        super(argCause);
    }

}
