package gnu.io;

import java.util.EventListener;

/**
 * STAND-IN for the parallel port listener of the RXTX API, which nrjavaserial lacks.
 */
public interface ParallelPortEventListener extends EventListener {

    void parallelEvent(ParallelPortEvent argEvent);
}
