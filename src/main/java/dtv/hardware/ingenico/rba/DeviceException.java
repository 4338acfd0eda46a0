package dtv.hardware.ingenico.rba;

/**
 * Exception during a device operation.
 */
class DeviceException extends Exception {
    /**
     * Checked exception used to wrap failures from device operations, keeping the cause.
     */
    private static final long serialVersionUID = 1L;

    /** Ctor */
    DeviceException(String m, Throwable t) {
        super(m, t);
    }

    /** Ctor */
    DeviceException(Throwable t) {
        super(t);
    }
}
