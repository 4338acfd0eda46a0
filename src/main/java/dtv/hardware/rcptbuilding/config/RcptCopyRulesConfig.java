package dtv.hardware.rcptbuilding.config;

import dtv.hardware.rcptbuilding.copyrules.IRcptCopyRule;
import dtv.hardware.rcptbuilding.copyrules.RcptCopyRequestList;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration object for a list of receipt copy rules.
 *
 *
 */
public class RcptCopyRulesConfig extends AbstractParentConfig {

    private static final long serialVersionUID = 1L;
    public static final String MAIN_TAG = "ReceiptCopyRules";
    private List<RcptCopyRuleConfig> copyRuleConfigs_ = new ArrayList<RcptCopyRuleConfig>();

    //
    // Public Methods
    //

    /**
     * @param argSource The source from which the txn information will be used by the rcpt copy rules.
     * @return The list of receipt copy requests that pass the rules
     */
    public RcptCopyRequestList getRcptTypes(Object argSource) {
        RcptCopyRequestList reqs = new RcptCopyRequestList();

        // A new rule is built from each config on every call. Each rule takes the list built so
        // far and returns the list passed to the next, so rule order affects the result.
        for (int i = 0; i < copyRuleConfigs_.size(); i++) {
            RcptCopyRuleConfig c = copyRuleConfigs_.get(i);
            IRcptCopyRule rule = c.makeCopyRule();
            if (rule != null) {
                reqs = rule.getCopyRequests(argSource, reqs);
            }
        }

        return reqs;
    }

    /** Initializes the copy rules. */
    public void initialize() {
        if (copyRuleConfigs_ != null) {
            // remove copy rules with the same name
            Map<String, RcptCopyRuleConfig> uniqueRules = new HashMap<String, RcptCopyRuleConfig>();
            // iterate thru the list
            for (int i = 0; i < copyRuleConfigs_.size(); i++) {
                RcptCopyRuleConfig c = copyRuleConfigs_.get(i);
                // check for same name
                RcptCopyRuleConfig existing = uniqueRules.get(c.getName());
                if (existing != null) {
                    // remove older entry
                    copyRuleConfigs_.remove(existing);
                    i--;
                }
                // add new entry
                uniqueRules.put(c.getName(), c);
            }
            // Sorted after de-duplication so that non-additive rules run before additive ones; the
            // stable sort keeps file order among equal rules.
            Collections.sort(copyRuleConfigs_);
        }
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if (argValue instanceof RcptCopyRuleConfig) {
            // Anything other than a copy rule config is reported and not stored.
            copyRuleConfigs_.add((RcptCopyRuleConfig) argValue);
        } else {
            warnUnsupported(argKey, argValue);
        }
    }
}
