package dtv.hardware.ppad;

import dtv.hardware.IHardwareMgr;
import dtv.hardware.inputrules.AbstractInputRule;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.temp.InjectionHammer;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Input rule that passes when a PIN pad is present.
 */
public class PinPadExistsRule extends AbstractInputRule {

    @Inject
    private Provider<IHardwareMgr> _hardwareMgr;

    /**
     * Creates a new PinPadExistsRule object.
     */
    public PinPadExistsRule() {
        // Injection is forced here because this rule may be built without the container, and
        // _hardwareMgr would otherwise stay null.
        InjectionHammer.forceAtInjectProcessing(this);
    }

    /**
     * Determines if the hardware manager's PIN pad is present.
     */
    @Override
    protected boolean checkRuleImpl(IInput argData) {
        // The provider is resolved on every check, so a manager swapped after construction is
        // still seen.
        return _hardwareMgr.get().getPinPad().isPresent();
    }

}
