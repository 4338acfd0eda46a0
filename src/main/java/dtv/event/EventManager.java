package dtv.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers handlers for event sources and delivers posted events to them. A source is either an
 * {@link EventDescriptor} (matched by name, see there) or the object that posts. The registrations are
 * shared by all instances, so eventors made with <code>new</code> reach the handlers of the Spring bean.
 */
public class EventManager {
    private static final Logger LOG = LogManager.getLogger(EventManager.class);

    /**
     * Static, so every instance shares it. Copy-on-write means dispatch walks a snapshot: handlers
     * may register or deregister while an event is delivered, and such changes apply from the next
     * event.
     */
    private static final List<Registration> REGISTRATIONS = new CopyOnWriteArrayList<>();

    private record Registration(IEventAware handler, Object source, IEventConstraint constraint) {
        boolean matches(Event argEvent) {
            // A descriptor matches by name path and optional source. Any other source must be the
            // posting object itself.
            boolean sourceOk = (source instanceof EventDescriptor)
                    ? ((EventDescriptor) source).covers(argEvent.getDescriptor())
                    : (source == argEvent.getSource());
            // The constraint is consulted only when the source already matches.
            return sourceOk && ((constraint == null) || constraint.accepts(argEvent));
        }
    }

    /**
     * Registers a handler for all events of a source.
     * @param argHandler the handler
     * @param argSource an {@link EventDescriptor} or the posting object
     */
    public void registerEventHandler(IEventAware argHandler, Object argSource) {
        registerEventHandler(argHandler, argSource, null);
    }

    /**
     * Registers a handler for the events of a source that meet a constraint; registering the same handler
     * for the same source again replaces the earlier registration.
     * @param argHandler the handler
     * @param argSource an {@link EventDescriptor} or the posting object
     * @param argConstraint the condition, or null for all events
     */
    public void registerEventHandler(IEventAware argHandler, Object argSource, IEventConstraint argConstraint) {
        if ((argHandler == null) || (argSource == null)) {
            // Rejected early, since a null source would never match in dispatch.
            throw new IllegalArgumentException("handler and source are required");
        }
        // Removing first makes re-registration replace, not duplicate. The handler compares by
        // identity.
        deregisterEventHandler(argHandler, argSource);
        // Appended last, so delivery follows registration order, and re-registering moves a
        // handler to the end.
        REGISTRATIONS.add(new Registration(argHandler, argSource, argConstraint));
    }

    /**
     * Removes the registration of a handler for a source.
     * @param argHandler the handler
     * @param argSource the source it was registered for
     */
    public void deregisterEventHandler(IEventAware argHandler, Object argSource) {
        REGISTRATIONS.removeIf(r -> (r.handler() == argHandler) && sameSource(r.source(), argSource));
    }

    private static boolean sameSource(Object argA, Object argB) {
        // Descriptors compare by equals (name plus identical source); any other source by
        // identity.
        return (argA instanceof EventDescriptor) ? argA.equals(argB) : (argA == argB);
    }

    /** Hands an event to every matching handler; a failing handler does not stop the others. */
    static void dispatch(Event argEvent) {
        for (Registration r : REGISTRATIONS) {
            if (r.matches(argEvent)) {
                try {
                    r.handler().getEventImplementation().handle(argEvent);
                } catch (RuntimeException ex) {
                    LOG.error("handler " + r.handler() + " failed on " + argEvent, ex);
                }
            }
        }
    }
}
