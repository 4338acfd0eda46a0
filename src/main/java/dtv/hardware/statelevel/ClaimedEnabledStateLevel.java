/*
 * State level whose entry claims and enables the device through the callback.
 */
package dtv.hardware.statelevel;

public class ClaimedEnabledStateLevel extends StateLevel {
    protected ClaimedEnabledStateLevel(String argName, int argLevel) {
        super(argName, argLevel);
    }

    @Override
    public boolean enterState(IStateLevelCallback argCallback, StateLevel argPrevious) {
        // A false result here makes StateStack.setLevel roll back.
        if (!argCallback.claimAndEnable()) {
            return false;
        }

        return true;
    }
}
