package dtv.event.constraint;

import dtv.event.Event;
import dtv.event.IEventConstraint;

/**
 * A condition on the event payload.
 */
public final class PayloadConstraint implements IEventConstraint {
    /**
     * One shared, stateless instance; empty() always returns this same object.
     */
    private static final PayloadConstraint EMPTY = new PayloadConstraint();

    private PayloadConstraint() {
    }

    /** @return the constraint that puts no condition on the payload */
    public static PayloadConstraint empty() {
        return EMPTY;
    }

    @Override
    public boolean accepts(Event argEvent) {
        return true;
    }
}
