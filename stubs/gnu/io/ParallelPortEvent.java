package gnu.io;

import java.util.EventObject;

/**
 * STAND-IN for the parallel port event of the RXTX API, which nrjavaserial lacks: its type
 * (1 error, 2 output buffer empty) and new value.
 */
public class ParallelPortEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final int eventType_;
    private final boolean newValue_;

    public ParallelPortEvent(ParallelPort argSource, int argEventType, boolean argNewValue) {
        super(argSource);
        eventType_ = argEventType;
        newValue_ = argNewValue;
    }

    public int getEventType() {
        return eventType_;
    }

    public boolean getNewValue() {
        return newValue_;
    }
}
