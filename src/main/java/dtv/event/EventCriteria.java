package dtv.event;

/**
 * Selects events within a chain of relayed events.
 */
public class EventCriteria {
    private final Class<?> sourceClass_;

    private EventCriteria(Class<?> argSourceClass) {
        sourceClass_ = argSourceClass;
    }

    /**
     * @param argClass the class the event source must be an instance of
     * @return criteria matching events posted by instances of the class
     */
    public static EventCriteria createBySourceClass(Class<?> argClass) {
        return new EventCriteria(argClass);
    }

    boolean matches(Event argEvent) {
        // Subclass instances match. A null source never matches, since isInstance(null) is false.
        return sourceClass_.isInstance(argEvent.getSource());
    }
}
