/*
 * Passes inputs whose data length lies within optional inclusive bounds; either bound may be left
 * unset, and then only the other is checked.
 */
package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

/**
 * Input rule that checks the length of the input data against minimum and/or
 * maximum values.
 */
public class LengthRangeRule extends AbstractInputRule {
    private Integer minimum_ = null;
    private Integer maximum_ = null;

    /*
     * (non-Javadoc)
     * @see dtv.hardware.inputrules.AbstractInputRule#setParam(java.lang.String, dtv.util.config.IConfigObject)
     */
    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        // Keys match without regard to case; any other key goes to the base class.
        if ("minimum".equalsIgnoreCase(argKey)) {
            minimum_ = ConfigUtils.toInt(argValue);
        } else if ("maximum".equalsIgnoreCase(argKey)) {
            maximum_ = ConfigUtils.toInt(argValue);
        } else {
            super.setParam(argKey, argValue);
        }
    }

    @Override
    protected boolean checkRuleImpl(IInput argData) {
        // A null input or null data counts as length 0, so it passes unless a minimum above 0 is
        // set. Example: with minimum 3 and maximum 5, "1234" has length 4 and passes, while ""
        // fails the minimum.
        int length = 0;

        if (argData != null && argData.getData() != null) {
            length = argData.getData().length();
        }

        if ((minimum_ != null) && (length < minimum_)) {
            return false;
        }

        if ((maximum_ != null) && (length > maximum_)) {
            return false;
        }

        return true;
    }
}
