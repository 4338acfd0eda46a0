package dtv.hardware.scale;

/**
 * Exception used in scaling environment
 */
public class ScaleException extends Exception {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Translates from another exception to a scale exception
     * @param argException the exception that happened
     * @param argDefaultError the error to be used in case we could not detect which exactly
     * @return the scale exception
     */
     public static ScaleException toScaleException(Throwable argException, ScaleError argDefaultError) {
     // An existing ScaleException is passed on as it is so its error is kept; any other throwable
     // is wrapped with the default error.
     return (argException instanceof ScaleException) ? (ScaleException)argException : new ScaleException(argDefaultError, argException);
     }


    private final ScaleError error_;

    /**
     * standard constructor
     */
    public ScaleException(ScaleError argError) {
        // The message is the error's description, so a null error throws a NullPointerException
        // here.
        super(argError.getDescription());
        error_ = argError;
    }

    public ScaleException(ScaleError argError, Throwable argCause) {
        super(argError.getDescription(), argCause);
        error_ = argError;
    }

    /**
     * returns the error type
     *
     * @return Error
     */
    public ScaleError getError() {
        return error_;
    }

}
