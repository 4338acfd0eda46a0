package dtv.event;

import java.io.Serializable;

/**
 * Posts events under one {@link EventDescriptor}; the {@link EventManager} hands them to the handlers
 * registered for that descriptor (or a parent name of it) or for its source.
 */
public abstract class Eventor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final EventDescriptor descriptor_;

    protected Eventor(EventDescriptor argDescriptor) {
        descriptor_ = argDescriptor;
    }

    /**
     * Posts an event without payload.
     * @param argEventName the event name
     */
    public void post(Object argEventName) {
        // The event then carries a null payload.
        post(argEventName, null);
    }

    /**
     * Posts an event to the registered handlers, in the calling thread.
     * @param argEventName the event name
     * @param argPayload the payload
     */
    public void post(Object argEventName, Object argPayload) {
        // Each post builds a new Event with the descriptor fixed at construction, and dispatch
        // returns only after the handlers have run.
        EventManager.dispatch(new Event(descriptor_, argEventName, argPayload));
    }
}
