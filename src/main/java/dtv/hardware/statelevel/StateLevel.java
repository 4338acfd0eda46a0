package dtv.hardware.statelevel;

/**
 * device state levels
 */
public class StateLevel implements Comparable<StateLevel> {
    /**
     * level
     */
    public static final StateLevel CLOSED = new StateLevel("CLOSED", 0);

    /**
     * level
     */
    public static final StateLevel OPENED = new OpenedStateLevel("OPENED", 10);

    /**
     * level
     */
    public static final StateLevel CLAIMED_ENABLED = new ClaimedEnabledStateLevel("CLAIMED_ENABLED", 20);

    /**
     * level
     */
    public static final StateLevel INITIALIZED = new InitializedStateLevel("INITIALIZED", 50);

    /**
     * Levels are ordered by their number only; the name is only for display.
     */
    private final String name_;
    private final int level_;
    private final boolean breakpoint_;

    /**
     * constructor (non-breakpoint)
     *
     * @param argName
     * @param argLevel
     */
    protected StateLevel(String argName, int argLevel) {
        // Levels from this constructor never set a breakpoint, so StateStack never saves them on
        // its stack.
        this(argName, argLevel, false);
    }

    /**
     * constructor
     *
     * @param argName
     * @param argLevel
     * @param argBreakpoint
     */
    protected StateLevel(String argName, int argLevel, boolean argBreakpoint) {
        name_ = argName;
        level_ = argLevel;
        breakpoint_ = argBreakpoint;
    }

    /**
     * compare this state level to another
     *
     * @param argOther
     * @return
     */
    @Override
    public int compareTo(StateLevel argOther) {
        // The same instance is equal without reading the number; different instances with the same
        // number also compare equal.
        if (argOther == this) {
            return (0);
        }

        int thisVal = level_;
        int anotherVal = argOther.level_;
        if (thisVal < anotherVal) {
            return (-1);
        } else if (thisVal == anotherVal) {
            return (0);
        }
        return (1);
    }

    /**
     * enter state
     *
     * @param argPrevious the preceding state
     * @return success
     */
    public boolean enterState(IStateLevelCallback argCallback, StateLevel argPrevious) {
        // The base level, CLOSED, needs no device action to enter.
        return true;
    }

    /**
     * going from this state to the next lower one: return false to disallow it
     *
     * @param argNext
     * @return
     */
    public boolean exitingState(IStateLevelCallback argCallback, StateLevel argNext) {
        // Returning false here makes StateStack.setLevel refuse a move to a lower level.
        return true;
    }

    /**
     * getName
     */
    public String getName() {
        return name_;
    }

    /**
     * toString()
     *
     * @return string representation of state level
     */
    @Override
    public String toString() {
        return "StateLevel[" + name_ + "]";
    }

    /**
     * is this state level a "breakpoint": ie, a re-entry to this level puts the device in exactly the same state as it was at the time of entry?
     *
     * @return
     */
    protected boolean isBreakpoint() {
        // Only breakpoint levels are pushed on the stack as a place to fall back to, and
        // revertLevel does nothing while on one.
        return breakpoint_;
    }
}
