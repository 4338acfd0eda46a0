package dtv.event;

/**
 * An object that can be registered with the {@link EventManager}; events go to the handler it names.
 */
public interface IEventAware {

    /**
     * @return the handler that receives the events
     */
    EventHandler getEventImplementation();
}
