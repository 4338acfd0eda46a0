package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;

import org.apache.log4j.Logger;

/**
 * Determines whether an IInput is from a particular input source type.
 * <p>
 * Requires a configuration key named "type" to indicate what type it should match.
 */
public class HardwareTypeRule extends AbstractInputRule {

    private static final Logger logger_ = Logger.getLogger(HardwareTypeRule.class);

    private String type_ = null;

    /** {@inheritDoc} */
    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        if ("type".equalsIgnoreCase(argKey)) {
            type_ = argValue.toString();
        } else {
            super.setParam(argKey, argValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean checkRuleImpl(IInput argData) {
        // Unlike the other rules, a missing type here is logged and returns false instead of
        // throwing.
        if (type_ == null) {
            logger_.warn(HardwareTypeRule.class.getName() + " requires a type to be configured... this one is misconfigured");
            return false;
        }
        // Case-insensitive match against the string form of the input's source type.
        return type_.equalsIgnoreCase(argData.getSourceType().toString());
    }
}
