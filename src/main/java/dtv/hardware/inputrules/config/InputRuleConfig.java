/*
 * Holds one configured rule: its RuleType string and its ParameterConfig children, in the order
 * they arrive.
 */
package dtv.hardware.inputrules.config;

import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;
import dtv.util.config.ParameterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Input rule configuration object
 *
 */
public class InputRuleConfig extends AbstractParentConfig {
    private static final long serialVersionUID = 1L;
    /**
     * Both getParams and getSubConfigs copy this list into a new array of the same parameters.
     */
    private final List<ParameterConfig> params_ = new ArrayList<>();
    private String type_;

    public InputRuleConfig() {
    }

    /**
     * @return the parameters of this rule
     */
    public ParameterConfig[] getParams() {
        return params_.toArray(new ParameterConfig[0]);
    }

    /**
     *
     * @return {@code String}
     */
    public String getRuleType() {
        return type_;
    }

    /**
     * @return the parameters of this rule
     */
    public ParameterConfig[] getSubConfigs() {
        return params_.toArray(new ParameterConfig[params_.size()]);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.util.config.AbstractParentConfig#setConfigObject(java.lang.String, dtv.util.config.IConfigObject)
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // RuleType is matched by key, and a second one replaces the first. Any other child is kept
        // only if it is a ParameterConfig, whatever its key; anything else goes to
        // warnUnsupported.
        if ("RuleType".equalsIgnoreCase(argKey)) {
            type_ = argValue.toString();
        } else if (argValue instanceof ParameterConfig) {
            params_.add((ParameterConfig) argValue);
        } else {
            warnUnsupported(argKey, argValue);
        }
    }

}
