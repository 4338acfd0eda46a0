/*
 * A checked exception that records which serial port could not be used. Its message is the port
 * descriptor's text, or null when no descriptor is given.
 */
package dtv.hardware.service.linedisplay;

import dtv.hardware.jcomm.PortDescriptor;

/**
 * PortNotAvailableException
 *
 */
@SuppressWarnings("PMD.AvoidFunctionLiteralsInJavaDoc")
public class PortNotAvailableException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param portDescriptor
     */
    public PortNotAvailableException(final PortDescriptor portDescriptor) {
        this(portDescriptor, null);
    }

    /**
     * Constructor
     *
     * @param portDescriptor
     * @param cause
     */
    public PortNotAvailableException(final PortDescriptor portDescriptor, final Throwable cause) {
        // A null descriptor gives a null message, not the string "null".
        super(portDescriptor == null ? null : portDescriptor.toString(), cause);
    }

}
