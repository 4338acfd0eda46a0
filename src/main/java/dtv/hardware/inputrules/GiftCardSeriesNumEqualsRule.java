package dtv.hardware.inputrules;

import dtv.hardware.msr.MsrSwipe;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;
import dtv.util.crypto.EncString;

import org.apache.log4j.Logger;

/**
 * Compares a gift card series number from the MSR to a configured value.
 *
 * The configuration parameter for this is "value".
 */
public class GiftCardSeriesNumEqualsRule extends AbstractInputRule {

    private static final Logger logger_ = Logger.getLogger(GiftCardSeriesNumEqualsRule.class);

    private String compareValue_ = null;

    /**
     * Constructor
     */
    public GiftCardSeriesNumEqualsRule() {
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
        if (compareValue_ == null) {
            throw new IllegalStateException("missing compare value");
        }

        // Any input other than a magnetic swipe never matches.
        if (!(argInput instanceof MsrSwipe)) {
            return false;
        }

        MsrSwipe swipe = (MsrSwipe) argInput;

        return compareValue_.equals(getSeriesNumber(swipe));
    }

    /**
     * Get the gift card series number (the last two digits of the account number) from the Msr Swipe.
     *
     * @param argMsrSwipe the swipe info to get the series number from
     * @return The gift card series number
     */
    protected String getSeriesNumber(MsrSwipe argMsrSwipe) {
        try {
            // Any failure in reading or slicing the account number is caught and logged, and the
            // method then returns an empty string.
            String serialNumber = EncString.getSensitiveData(argMsrSwipe.getAccountNumber());

            int end = serialNumber.length();

            // The last two characters, for example "6011000000000012" gives "12"; an account
            // shorter than two characters throws and ends up as "".
            return serialNumber.substring(end - 2, end);
        } catch (Throwable ex) {
            logger_.warn("CAUGHT EXCEPTION", ex);
            // An empty string matches only when the configured value is also empty.
            return "";
        }
    }

}
