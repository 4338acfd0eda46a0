package dtv.hardware.sigcap;

import dtv.hardware.inputrules.AbstractInputRule;
import dtv.pos.iframework.hardware.IInput;

/**
 * Rule that checks the current input. Active if the input is from a sigcap.
 * 
 */
public class SigCapSourceRule extends AbstractInputRule {

    @Override
    protected boolean checkRuleImpl(IInput argData) {
        // The rule matches only inputs that are signatures, regardless of which device produced
        // them.
        if (argData instanceof ISignature) {
            return true;
        }
        return false;
    }

}
