/*
 * Checked exception for receipt-sign failures, with the standard Exception constructors and a
 * helper that turns any Throwable into this type.
 */
package dtv.hardware.rcptsign;

public class RcptSignException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the argument unchanged when it is already a RcptSignException. Otherwise it wraps it
     * as the cause, so a null argument gives a new exception with no cause.
     */
    public static RcptSignException toRcptSignException(Throwable argThrowable) {
        if (argThrowable instanceof RcptSignException) {
            return (RcptSignException)argThrowable;
        }
        return new RcptSignException(argThrowable);
    }

    public RcptSignException() {
        super();
    }

    public RcptSignException(String argMessage) {
        super(argMessage);
    }

    public RcptSignException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    public RcptSignException(String argMessage, Throwable argCause,
            boolean argEnableSuppression, boolean argWritableStackTrace) {
        super(argMessage, argCause, argEnableSuppression, argWritableStackTrace);
    }

    public RcptSignException(Throwable argCause) {
        super(argCause);
    }

}
