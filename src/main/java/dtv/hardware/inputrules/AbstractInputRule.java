package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.config.IntegerConfig;

import org.apache.log4j.Logger;

/**
 * Convenience for rules, abstracts common capabilities
 *
 */
public abstract class AbstractInputRule implements IInputRule {

    private static final Logger logger_ = Logger.getLogger(AbstractInputRule.class);

    private boolean inverted_ = false;
    private String sourceDescription_;

    /** {@inheritDoc} */
    @Override
        public final boolean checkRule(IInput argData) {
        // Subclasses supply only checkRuleImpl; this method is final so the inverted flag applies
        // the same way to every rule.
        boolean result = checkRuleImpl(argData);
        if (inverted_) {
            return !result;
        }
        return result;
    }

    @Override
    public String getSourceDescription() {
        return sourceDescription_;
    }

    /** {@inheritDoc} */
    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        // Only "inverted" is known here; subclasses pass unknown keys up to this method, so a
        // misspelled key ends as a warning, not an error.
        if ("inverted".equalsIgnoreCase(argKey)) {
            inverted_ = ConfigUtils.toBoolean(argValue);
        } else {
            // argValue.getSourceDescription is called here, so a null value with an unknown key
            // throws instead of logging.
            logger_.warn("unsupported parameter for " + getClass().getName() + ":'"
                    + argKey + "'='" + argValue + "'::" + argValue.getSourceDescription());
        }
    }

    @Override
    public void setSourceDescription(String argSourceDescription) {
        sourceDescription_ = argSourceDescription;
    }

    /**
     * Rule logic performed here.
     * <p>
     * @param argInput data to test
     * @return result of test
     */
    protected abstract boolean checkRuleImpl(IInput argInput);

    /**
     * Translates a configuration object into an int.
     * <p>
     * Looks for the appropriate known types (such as int), or just wraps whatever does not match this into
     * {@link Integer#parseInt(java.lang.String)}.
     * <p>
     * @param argValue configuration object to translate
     * @return equivalent int value
     */
    protected int toInt(IConfigObject argValue) {
        // An IntegerConfig is used directly; any other config goes through its toString, so a
        // non-numeric value throws NumberFormatException.
        if (argValue instanceof IntegerConfig) {
            return ((IntegerConfig) argValue).getInteger();
        } else {
            return Integer.parseInt(argValue.toString());
        }
    }
}
