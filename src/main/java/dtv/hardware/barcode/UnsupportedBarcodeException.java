/*
 * A checked exception whose four constructors pass an optional message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package dtv.hardware.barcode;

public class UnsupportedBarcodeException extends Exception {

    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 1L;

    public UnsupportedBarcodeException() {
        super();
    }

    /**
     * @param argMessage
     */
    public UnsupportedBarcodeException(String argMessage) {
        super(argMessage);
    }

    /**
     * @param argMessage
     * @param argCause
     */
    public UnsupportedBarcodeException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }

    /**
     * @param argCause
     */
    public UnsupportedBarcodeException(Throwable argCause) {
        // Given only a cause, Exception takes the cause's toString as this exception's message.
        super(argCause);
    }

}
