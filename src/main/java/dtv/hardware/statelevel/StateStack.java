package dtv.hardware.statelevel;

import dtv.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StateStack {
    private static final Logger logger_ = LogManager.getLogger(StateStack.class);
    protected final Stack<StateLevel> stack_;
    protected StateLevel currentLevel_;
    /**
     * Holds where the current level was last set, for the warning when the same level is requested
     * again.
     */
    protected Throwable currentStateSetFromTrace_ = new Throwable();

    /**
     * constructor
     */
    public StateStack() {
        stack_ = new Stack<>();
        // Null callback is allowed here because CLOSED's enterState ignores it.
        setLevel(null, StateLevel.CLOSED);
    }

    /**
     * level
     *
     * @return current level
     */
    public StateLevel getLevel() {
        return currentLevel_;
    }

    /**
     * less than? ie, this level's state is less than the passed level
     *
     * @return true if less
     */
    public boolean lessThan(StateLevel argLevel) {
        StateLevel level = getLevel();
        if (level == null) {
            // With no current level, anything non-null counts as higher.
            return (argLevel != null);
        }
        return (level.compareTo(argLevel) < 0);
    }

    /**
     * revert to level below current one
     */
    public void revertLevel(IStateLevelCallback argCallback) {
        // A breakpoint level is never reverted from, so a failed step from it leaves it in place.
        if ((currentLevel_ != null) && currentLevel_.isBreakpoint()) {
            return;
        }

        StateLevel prevLevel = currentLevel_;
        if (stack_.isEmpty()) {
            logger_.warn("empty stack", new Throwable("STACK TRACE"));
            // With nothing to return to, the stack falls to no level and later checks treat it as
            // below every level.
            currentLevel_ = null;
        } else {
            currentLevel_ = stack_.pop();
        }

        // if we just popped the last state on the stack, we need to put it
        // back on there
        if (stack_.isEmpty() && (currentLevel_ != null)) {
            // The bottom level stays on the stack so later reverts still have something to return
            // to.
            stack_.push(currentLevel_);
        }

        // entering the state will reopen & reinitialize (if necessary)
        if (currentLevel_ != null) {
            logger_.debug("reverting from " + prevLevel + " to " + currentLevel_);
            // Re-entering the earlier level reopens or reinitializes the device; its result is
            // ignored.
            currentLevel_.enterState(argCallback, prevLevel);
        }
    }

    /**
     * set level
     *
     * @param argLevel
     */
    public boolean setLevel(IStateLevelCallback argCallback, StateLevel argLevel) {
        return setLevel(argCallback, argLevel, null);
    }

    /**
     * set level
     *
     * @param argLevel
     * @param argStackTrace the throwable frame to identify who set the device to this level
     * @return success
     */
    public boolean setLevel(IStateLevelCallback argCallback, StateLevel argLevel, Throwable argStackTrace) {
        Throwable stackTrace;
        if (argStackTrace == null) {
            // A fresh throwable records who requested this level when the caller gives none.
            stackTrace = new Throwable("STACK TRACE");
        } else {
            stackTrace = argStackTrace;
        }

        if (currentLevel_ != null) {
            int compare = currentLevel_.compareTo(argLevel);
            // Going down asks the current level first; a refusal keeps the current level
            // unchanged.
            if (compare > 0) {
                boolean exitStatus = currentLevel_.exitingState(argCallback, argLevel);
                if (!exitStatus) {
                    return exitStatus;
                }

                // set the stackTrace to identify who last set up the new
                // level
                currentStateSetFromTrace_ = stackTrace;
            } else if (compare < 0) {
                // a new state level requested: just push the stack and go
                if (currentLevel_.isBreakpoint()) {
                    // Only breakpoint levels are saved, so a revert skips back over non-breakpoint
                    // levels.
                    stack_.push(currentLevel_);
                }
                // set the stackTrace to identify who last set up the new
                // level
                currentStateSetFromTrace_ = stackTrace;
            } else {
                // compare == 0

                // log who already set this level and who's trying to set it
                // again
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.write("level " + argLevel + " already set from:\n");
                currentStateSetFromTrace_.printStackTrace(pw);
                StringUtils.replaceAll(sw.getBuffer(), "\n", "\n\t");
                // Setting the same level again is only logged; it still re-enters below.
                logger_.warn(sw, stackTrace);
            }
        } // if( currentLevel_ != null )

        StateLevel prevLevel = currentLevel_;
        currentLevel_ = argLevel;
        if ((argCallback != null) && (StateLevel.CLOSED != argLevel)) {
            logger_.debug("entering state " + currentLevel_);
        }
        // Fails with NullPointerException if argLevel is null.
        boolean enterStatus = currentLevel_.enterState(argCallback, prevLevel);
        if (!enterStatus) {
            logger_.warn("unable to enter " + currentLevel_ + ";status=" + enterStatus + ";rolling back");
            // On failure the stack falls back to the saved lower level, but false is still
            // returned.
            revertLevel(argCallback);
        }
        return enterStatus;
    }

} // class StateStack
