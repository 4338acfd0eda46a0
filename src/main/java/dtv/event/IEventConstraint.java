package dtv.event;

/**
 * A condition an event must meet to be handed to a registered handler.
 */
public interface IEventConstraint {

    /**
     * @param argEvent the event posted
     * @return true if the event may be delivered
     */
    boolean accepts(Event argEvent);
}
