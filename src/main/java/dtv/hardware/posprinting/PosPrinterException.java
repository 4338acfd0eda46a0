/*
 * A checked exception for printer failures that carries the device it came from, alongside the
 * usual message and cause; getSource returns that device.
 */
package dtv.hardware.posprinting;

import dtv.hardware.IDtvDevice;

public class PosPrinterException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The device passed to the constructor, which may be null if the caller passed null.
     */
    private final IDtvDevice source_;

    public PosPrinterException(IDtvDevice argSource) {
        source_ = argSource;
    }

    public PosPrinterException(IDtvDevice argSource, String argMessage) {
        super(argMessage);
        this.source_ = argSource;
    }

    public PosPrinterException(IDtvDevice argSource, String argMessage, Throwable argCause) {
        super(argMessage, argCause);
        this.source_ = argSource;
    }
    public PosPrinterException(IDtvDevice argSource, Throwable argCause) {
        super(argCause);
        this.source_ = argSource;
    }

    public IDtvDevice getSource() { return source_; }

}
