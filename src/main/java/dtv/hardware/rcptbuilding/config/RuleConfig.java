/*
 * Collects one copy rule's configuration, made of a rule class and named parameters, and builds a
 * working rule from it in makeCopyRule. setConfigObject must have received a class entry before
 * makeCopyRule is called; otherwise class_ is null and the call throws NullPointerException.
 */
package dtv.hardware.rcptbuilding.config;

import dtv.hardware.rcptbuilding.copyrules.IRcptCopyRule;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ClassConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.config.IReflectionParameterCapable;
import dtv.util.config.ParameterConfig;

import java.util.ArrayList;
import java.util.List;

public class RuleConfig extends AbstractParentConfig {

    private static final long serialVersionUID = 1L;

    private final List<ParameterConfig> ruleParams_ = new ArrayList<ParameterConfig>();
    private ClassConfig<IRcptCopyRule> class_;

    /**
     * Creates the rule through the class's no-argument constructor. It then passes each parameter
     * in the order it was configured. Values that implement IReflectionParameterCapable are
     * unwrapped with getParamValue, and other values are passed as the config object itself.
     * Repeated names are each passed, so setParameter sees the last one last.
     */
    public IRcptCopyRule makeCopyRule()
            throws ReflectiveOperationException {
        IRcptCopyRule rule = class_.getValue().newInstance();
        for (int i = 0; i < ruleParams_.size(); i++) {
            ParameterConfig c = ruleParams_.get(i);
            IConfigObject cv = c.getValue();

            Object v = cv instanceof IReflectionParameterCapable
                ? ((IReflectionParameterCapable) cv).getParamValue()
                : cv;

            rule.setParameter(c.getName(), v);
        }
        return rule;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // A key of "class" in any case, or any ClassConfig value, sets the rule class, and a
        // second one replaces the first. Anything else becomes a parameter; a bare value is
        // wrapped with its key as the parameter name.
        if ("class".equalsIgnoreCase(argKey) || argValue instanceof ClassConfig) {
            class_ = ConfigUtils.toClassConfig(argValue);
        } else {
            if (argValue instanceof ParameterConfig) {
                ruleParams_.add((ParameterConfig) argValue);
            } else {
                ruleParams_.add(new ParameterConfig(argKey, argValue));
            }
        }
    }
}
