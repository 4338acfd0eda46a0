package dtv.event;

/**
 * Marks an object that posts events through an {@link Eventor}; handlers may register for it with the
 * {@link EventManager}.
 */
public interface IEventSource {
}
