package dtv.ipc;

/**
 * Failure of an inter-process call. Unchecked: callers catch it where they can act on it.
 */
public class IPCException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by Client when no endpoint is set.
     */
    public IPCException(String argMessage) {
        super(argMessage);
    }

    /**
     * Wraps the IOException of a failed connection, write or read.
     */
    public IPCException(Throwable argCause) {
        super(argCause);
    }
}
