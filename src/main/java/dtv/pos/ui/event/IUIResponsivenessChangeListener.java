package dtv.pos.ui.event;

/**
 * Told when the UI responsiveness changes.
 */
public interface IUIResponsivenessChangeListener {

    /**
     * Called with the new state, which the event's isResponsive gives.
     */
    void handleResponsivenessChange(UIResponsivenessChangeEvent argEvent);
}
