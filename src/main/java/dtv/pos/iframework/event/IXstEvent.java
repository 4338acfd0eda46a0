package dtv.pos.iframework.event;

/**
 * An event handed to the POS application (input, hardware status).
 */
public interface IXstEvent {

    /** @return the kind of event */
    IXstEventType getType();

    /** @return the object the event comes from, or null */
    Object getSource();
}
