package dtv.hardware.service.linedisplay;

/**
 * Listener notified of serial port status changes.
 */
public interface IRs232StatusListener extends IRs232Listener {
    /**
     * Called when the port status changes.
     *
     * @param evt the triggering events parameters.
     */
    void statusChanged(Rs232StatusEvent evt);
}
