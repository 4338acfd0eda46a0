package dtv.hardware.ppad;

import dtv.hardware.inputrules.AbstractInputRule;
import dtv.pos.iframework.hardware.IInput;

/**
 * Input rule to ensure the input is a {@link PinEntry}
 * 
 */
public class PinPadSourceRule extends AbstractInputRule {

    /**
     * Overrides AbstractInputRule.checkRuleImpl Checks if the input data is PIN data.
     * 
     * @see dtv.hardware.inputrules.AbstractInputRule#checkRuleImpl(dtv.pos.iframework.hardware.IInput)
     */
    @Override
    protected boolean checkRuleImpl(IInput argData) {
        // Passes only for PinEntry input; a null argument fails the instanceof and returns false.
        if (argData instanceof PinEntry) {
            return true;
        }
        return false;
    }

}
