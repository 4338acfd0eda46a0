package dtv.event.constraint;

import dtv.event.IEventConstraint;

/**
 * Combines event constraints.
 */
public final class Constraints {

    private Constraints() {
    }

    /** @return a constraint met when all the given ones are met */
    public static IEventConstraint and(IEventConstraint... argConstraints) {
        // With no constraints this accepts every event; checking stops at the first refusal.
        return e -> {
            for (IEventConstraint c : argConstraints) {
                if (!c.accepts(e)) {
                    return false;
                }
            }
            return true;
        };
    }

    /** @return a constraint met when any of the given ones is met */
    public static IEventConstraint or(IEventConstraint... argConstraints) {
        // With no constraints this accepts no event; checking stops at the first acceptance.
        return e -> {
            for (IEventConstraint c : argConstraints) {
                if (c.accepts(e)) {
                    return true;
                }
            }
            return false;
        };
    }
}
