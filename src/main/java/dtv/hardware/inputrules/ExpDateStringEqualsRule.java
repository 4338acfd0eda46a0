package dtv.hardware.inputrules;

import dtv.hardware.msr.MsrSwipe;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;

/**
 * Compares an expiration date string from the MSR to a configured value.
 *
 * The configuration parameter for this is "value".
 *
 */
public class ExpDateStringEqualsRule
        extends AbstractInputRule {
    private String compareValue_ = null;

    public ExpDateStringEqualsRule() {
    }

    /** {@inheritDoc} */
    @Override
    public void setParam(String argName, IConfigObject argValue) {
        if ("value".equalsIgnoreCase(argName)) {
            compareValue_ = argValue.toString();
        } else {
            super.setParam(argName, argValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean checkRuleImpl(IInput argInput) {
        // A missing "value" parameter is a configuration error and throws on first use rather than
        // returning false.
        if (compareValue_ == null) {
            throw new IllegalStateException("missing compare value");
        }

        // Any input other than a magnetic swipe never matches.
        if (!(argInput instanceof MsrSwipe)) {
            return false;
        }

        MsrSwipe swipe = (MsrSwipe) argInput;

        // Exact, case-sensitive match; a null expiration string from the swipe gives false.
        return compareValue_.equals(swipe.getExpirationDateString());
    }
}
