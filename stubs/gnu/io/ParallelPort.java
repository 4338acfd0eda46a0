package gnu.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * STAND-IN for the parallel port type of the RXTX API, which nrjavaserial lacks: the members
 * ParallelPrinterService calls. nrjavaserial opens serial ports only, so no opened port is one.
 */
public interface ParallelPort {

    void addEventListener(ParallelPortEventListener argListener) throws TooManyListenersException;

    void removeEventListener();

    OutputStream getOutputStream() throws IOException;

    void notifyOnBuffer(boolean argEnable);

    void notifyOnError(boolean argEnable);

    void close();
}
