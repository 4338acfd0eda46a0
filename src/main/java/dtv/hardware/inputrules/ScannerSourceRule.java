/*
 * Passes an input only when it is a Barcode, regardless of its data or error state.
 */
package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.Barcode;
import dtv.pos.iframework.hardware.IInput;

public class ScannerSourceRule extends AbstractInputRule {
    @Override
    protected boolean checkRuleImpl(IInput argData) {
        if (argData instanceof Barcode) {
            return true;
        }

        return false;
    }
}
