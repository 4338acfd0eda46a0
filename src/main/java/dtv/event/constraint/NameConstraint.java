package dtv.event.constraint;

import dtv.event.Event;
import dtv.event.IEventConstraint;

/**
 * Met by events posted with a given name (names are compared by their text).
 */
public class NameConstraint implements IEventConstraint {
    private final String name_;

    public NameConstraint(Object argName) {
        // A null name becomes the text "null" and matches events whose name is null.
        name_ = String.valueOf(argName);
    }

    @Override
    public boolean accepts(Event argEvent) {
        return name_.equals(String.valueOf(argEvent.getName()));
    }
}
