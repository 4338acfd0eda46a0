/*
 * Collects the InputRuleConfig children of a rule list in arrival order and returns them as a new
 * array.
 */
package dtv.hardware.inputrules.config;

import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Input rule list object
 *
 */
public class InputRuleListConfig extends AbstractParentConfig {
    private static final long serialVersionUID = 1L;

    private final List<InputRuleConfig> inputRuleConfig_ = new ArrayList<>();

    /**
     * @return the configured input rules
     */
    public InputRuleConfig[] getSubConfigs() {
        return inputRuleConfig_.toArray(new InputRuleConfig[inputRuleConfig_.size()]);
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.util.config.AbstractParentConfig#setConfigObject(java.lang.String, dtv.util.config.IConfigObject)
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // The key is ignored and only the value's type decides: every InputRuleConfig is kept,
        // duplicates included, and other children are warned about.
        if (argValue instanceof InputRuleConfig) {
            inputRuleConfig_.add((InputRuleConfig) argValue);
        } else {
            warnUnsupported(argKey, argValue);
        }
    }

}
