/*
 * Passes an input only when the input itself reports an error.
 */
package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;

public class IsErrorRule extends AbstractInputRule {
    @Override
    protected boolean checkRuleImpl(IInput argData) {
        return argData.isError();
    }
}
