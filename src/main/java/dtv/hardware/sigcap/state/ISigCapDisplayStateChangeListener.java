package dtv.hardware.sigcap.state;

/**
 * Listens for changes of the signature capture device display state.
 */
public interface ISigCapDisplayStateChangeListener {
    /**
     * Signals that the display state has changed.
     *
     * @param argState The new state
     */
    void handleDisplayStateChange(DeviceTranState argState);

    /**
     * Signals that a tender line was canceled.
     */
    void handleTenderLineCanceled();
}
