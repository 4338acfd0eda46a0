package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.ClassConfig;
import dtv.util.config.IConfigObject;

/**
 * The data provided must be as- or sub-classed of the one specified in the configuration data.
 * <p>
 * If no config param for "class" is found, an {@link IllegalStateException} is thrown when the rule is checked.
 * <p>
 */
public class InputInstanceOfRule extends AbstractInputRule {

    private ClassConfig<?> compareValue_ = null;

    /**
     * @param argKey parameter name
     * @param argValue raw value (any {@link ClassConfig} or String is acceptable for this, should indicate a
     * Class)
     */
    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        if ("class".equalsIgnoreCase(argKey)) {
            // A plain string value is wrapped in a ClassConfig, keeping its source location for
            // error reports.
            if (argValue instanceof ClassConfig<?>) {
                compareValue_ = (ClassConfig<?>) argValue;
            } else {
                compareValue_ = new ClassConfig<Object>(argValue.toString());
                compareValue_.setSourceInfo(argValue.getSourceUrl(), argValue.getSourceLineNumber());
            }
        } else {
            super.setParam(argKey, argValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean checkRuleImpl(IInput argInput) {
        if (compareValue_ == null) {
            throw new IllegalStateException("missing compare value");
        }

        // Subclasses and implementers of the configured class also match, because isInstance is
        // used rather than an exact class comparison.
        return compareValue_.getValue().isInstance(argInput);
    }
}
