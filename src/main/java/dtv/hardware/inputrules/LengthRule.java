/*
 * Passes an input only when its data has exactly the length given by the case-insensitive length
 * parameter.
 */
package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

/**
 * Check to see if an input is a specific length.
 */
public class LengthRule extends AbstractInputRule {
    private Integer length_ = null;

    /*
     * (non-Javadoc)
     * @see dtv.hardware.inputrules.AbstractInputRule#setParam(java.lang.String, dtv.util.config.IConfigObject)
     */
    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        if ("length".equalsIgnoreCase(argKey)) {
            length_ = ConfigUtils.toInt(argValue);
        } else {
            super.setParam(argKey, argValue);
        }
    }

    @Override
    protected boolean checkRuleImpl(IInput argData) {
        // A null input or null data never matches, whatever length is configured.
        if (argData == null || argData.getData() == null) {
            return false;
        }
        return (argData.getData().length() == length_);
    }
}
