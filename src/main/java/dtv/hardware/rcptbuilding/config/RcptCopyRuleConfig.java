/*
 * Collects one configured copy rule (its conditions, document id, copy count, name and flags) and
 * turns it into an IRcptCopyRule on request. compareTo sorts on the additive flag alone.
 * makeCopyRule returns null for a rule that is disabled, lacks a document id or conditions, or
 * fails to build.
 */
package dtv.hardware.rcptbuilding.config;

import dtv.hardware.rcptbuilding.copyrules.AndCopyRule;
import dtv.hardware.rcptbuilding.copyrules.IRcptCopyRule;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configuration object for receipt copy rules.
 *
 */
public class RcptCopyRuleConfig extends AbstractParentConfig
    implements Comparable<RcptCopyRuleConfig> {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(RcptCopyRuleConfig.class);
    private final List<RuleConfig> ruleConfigs_ = new ArrayList<RuleConfig>();
    private String documentId_;
    private String ruleName_;
    /**
     * When those keys are absent, the defaults give one copy and an enabled rule.
     */
    private int count_ = 1;
    private boolean additive_;
    private boolean enabled_ = true;

    @Override
    public int compareTo(RcptCopyRuleConfig other) {
        // Only additive is compared: non-additive rules sort before additive ones and ties return
        // 0, so a stable sort keeps config order within each group. For example, [A additive, B
        // plain, C additive] sorts to [B, A, C].
        if (additive_ == other.additive_) {
            return 0;
        }

        if (additive_) {
            return 1;
        }

        return -1;
    }

    /** @return This copy rule's name. */
    public String getName() {
        if (ruleName_ == null) {
            // A missing name only triggers a warning with a stack trace, and null is still
            // returned.
            LOG.warn("a receipt copy rule that yields document id '" + documentId_ + "' has no name!!", new Throwable("STACK TRACE"));
        }
        return ruleName_;
    }

    /** @return The receipt copy rule that this configuration represents. */
    public IRcptCopyRule makeCopyRule() {
        if (!enabled_) {
            LOG.info("Copy rule disabled @@ " + getSourceDescription());
            return null;
        }

        if (documentId_ == null) {
            LOG.warn("Null document id @@ " + getSourceDescription());
            return null;
        }

        if (ruleConfigs_.isEmpty()) {
            LOG.warn("No rules @@ " + getSourceDescription());
            return null;
        }

        try {
            IRcptCopyRule rule;
            // A single condition is built directly; two or more are combined into one AndCopyRule
            // over all of them.
            if (ruleConfigs_.size() == 1) {
                rule = ruleConfigs_.get(0).makeCopyRule();
            } else {
                rule = new AndCopyRule(ruleConfigs_.toArray(new RuleConfig[ruleConfigs_.size()]));
            }

            rule.setAdditive(additive_);
            rule.setCount(count_);
            rule.setRcptDocumentId(documentId_);
            rule.setSourceDescription(getSourceDescription());

            return rule;
        } catch (ReflectiveOperationException ex) {
            LOG.warn("CAUGHT EXCEPTION", ex);
        }

        return null;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // Any RuleConfig value is added as a condition whatever its key. Other keys accept
        // synonyms, such as copies for copy_count and document for document_id. Unknown keys are
        // warned about.
        if (argValue instanceof RuleConfig) {
            ruleConfigs_.add((RuleConfig) argValue);
        } else if ("copy_count".equalsIgnoreCase(argKey) || "copies".equalsIgnoreCase(argKey)) {
            count_ = ConfigUtils.toInt(argValue);
        } else if ("additive".equalsIgnoreCase(argKey)) {
            additive_ = ConfigUtils.toBoolean(argValue);
        } else if ("document_id".equalsIgnoreCase(argKey) || "document".equalsIgnoreCase(argKey)) {
            documentId_ = argValue.toString();
        } else if ("name".equalsIgnoreCase(argKey)) {
            ruleName_ = argValue.toString();
        } else if ("enabled".equalsIgnoreCase(argKey)) {
            enabled_ = ConfigUtils.toBoolean(argValue);
        } else {
            warnUnsupported(argKey, argValue);
        }
    }
}
