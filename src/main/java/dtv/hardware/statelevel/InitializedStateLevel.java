/*
 * State level whose entry runs the callback's initialize and succeeds only when it reports true.
 */
package dtv.hardware.statelevel;

public class InitializedStateLevel extends StateLevel {
    protected InitializedStateLevel(String argName, int argLevel) {
        super(argName, argLevel);
    }

    @Override
    public boolean enterState(IStateLevelCallback argCallback, StateLevel argPrevious) {
        return argCallback.initialize();
    }
}
