/*
 * Copy rule that is met only when each sub-rule built from the given configs is met. The sub-rules
 * are built once, in the constructor, and each is checked through its own isMet, so its own
 * inversion and exception handling apply.
 */
package dtv.hardware.rcptbuilding.copyrules;

import dtv.hardware.rcptbuilding.config.RuleConfig;

public class AndCopyRule extends AbstractRcptCopyRule {

    private final IRcptCopyRule[] subRules_;

    public AndCopyRule(RuleConfig[] argSubConfigs)
            throws ReflectiveOperationException {
        subRules_ = new IRcptCopyRule[argSubConfigs.length];

        for (int i = 0; i < argSubConfigs.length; i++) {
            subRules_[i] = argSubConfigs[i].makeCopyRule();
        }
    }

    @Override
    protected boolean doesRuleApply(Object argTrans) {
        // Stops at the first sub-rule that is not met; with no sub-rules it returns true.
        for (int i = 0; i < subRules_.length; i++) {
            if (!subRules_[i].isMet(argTrans)) {
                return false;
            }
        }
        return true;
    }
}
