package dtv.hardware.service.linedisplay;

import java.io.IOException;

/**
 * Callback for the result of an RS-232 output: exactly one of these is expected per write.
 */
public interface IRs232CompletionListener extends IRs232Listener {

    /**
     * Called when output has completed.
     */
    void outputComplete();

    /**
     * Called when output fails.
     *
     * @param cause the error that occurred.
     */
    void outputError(IOException cause);
}
