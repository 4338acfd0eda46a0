/*
 * Passes an input only when it is an MsrSwipe, regardless of its data or error state.
 */
package dtv.hardware.inputrules;

import dtv.hardware.msr.MsrSwipe;
import dtv.pos.iframework.hardware.IInput;

public class MsrSourceRule extends AbstractInputRule {
    @Override
    protected boolean checkRuleImpl(IInput argData) {
        if (argData instanceof MsrSwipe) {
            return true;
        }

        return false;
    }
}
