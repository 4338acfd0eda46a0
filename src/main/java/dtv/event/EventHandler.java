package dtv.event;

/**
 * Receives the events posted to the sources it is registered for.
 */
public abstract class EventHandler implements IEventAware {

    /**
     * Handles one event.
     * @param argEvent the event posted
     */
    protected abstract void handle(Event argEvent);

    /** @return this handler */
    @Override
    public EventHandler getEventImplementation() {
        // Dispatch calls handle on what this returns, so a handler serves as its own
        // implementation.
        return this;
    }
}
