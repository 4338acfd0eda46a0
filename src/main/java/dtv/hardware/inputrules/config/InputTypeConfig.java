package dtv.hardware.inputrules.config;

import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ClassConfig;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Input configuration type
 *
 */
public class InputTypeConfig extends AbstractParentConfig {
    private static final long serialVersionUID = 1L;
    /**
     * Every AdditionalMatchAllowed value is appended; repeats are kept.
     */
    private final List<String> additionalMatchesAllowed_ = new ArrayList<>();

    private String name_ = null;
    private String type_ = null;
    private ClassConfig<?> event_ = null;
    private InputRuleListConfig inputRuleListConfig_ = null;

    /**
     * Gets the additionalMatchAllowed?
     *
     * @return {String[]}
     */
    public String[] getAdditionalMatchedAllowed() {
        return additionalMatchesAllowed_.toArray(new String[additionalMatchesAllowed_.size()]);
    }

    /**
     * Gets the event to be generated
     *
     * @return {@code ClassConfig<?>}
     */
    public ClassConfig<?> getEvent() {
        return event_;
    }

    /**
     * Gets the name of the input type
     *
     * @return {@code String}
     */
    public String getName() {
        return name_;
    }

    /**
     * @return the rule list of this input type
     */
    public InputRuleListConfig getRuleListConfig() {
        return inputRuleListConfig_;
    }

    /**
     * Gets the input type
     *
     * @return {@code String}
     */
    public String getType() {
        return type_;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.util.config.AbstractParentConfig#setConfigObject(java.lang.String, dtv.util.config.IConfigObject)
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // Event is only taken when its value is a ClassConfig; otherwise the Event key falls
        // through to the later checks.
        if (argValue instanceof ClassConfig && "Event".equalsIgnoreCase(argKey)) {
            event_ = (ClassConfig<?>) argValue;
        } else if ("Name".equalsIgnoreCase(argKey)) {
            name_ = argValue.toString();
        } else if ("Type".equalsIgnoreCase(argKey)) {
            type_ = argValue.toString();
        } else if (argValue instanceof InputRuleListConfig) {
            inputRuleListConfig_ = (InputRuleListConfig) argValue;
        } else if ("AdditionalMatchAllowed".equalsIgnoreCase(argKey)) {
            additionalMatchesAllowed_.add(argValue.toString());
        } else {
            warnUnsupported(argKey, argValue);
        }
    }

}
