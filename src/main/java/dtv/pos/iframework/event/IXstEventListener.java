package dtv.pos.iframework.event;

/**
 * Receives {@link IXstEvent}s.
 */
public interface IXstEventListener {

    void handleXstEvent(IXstEvent argEvent);
}
