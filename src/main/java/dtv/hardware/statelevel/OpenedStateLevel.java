/*
 * State level whose entry opens the device through the callback, reporting the open call's result.
 */
package dtv.hardware.statelevel;

public class OpenedStateLevel extends StateLevel {
    protected OpenedStateLevel(String argName, int argLevel) {
        super(argName, argLevel);
    }

    @Override
    public boolean enterState(IStateLevelCallback argCallback, StateLevel argPrevious) {
        return argCallback.open();
    }
}
