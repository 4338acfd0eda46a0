package dtv.hardware.inputrules;

import dtv.hardware.msr.MsrSwipe;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;
import dtv.util.crypto.EncString;

import org.apache.log4j.Logger;

/**
 * Compares a gift card vendor ID from the MSR to a configured value.
 *
 * The configuration parameter for this is "value".
 *
 */
public class GiftCardVendorIdEqualsRule extends AbstractInputRule {

    private static final Logger logger_ = Logger.getLogger(GiftCardVendorIdEqualsRule.class);
    private String compareValue_ = null;

    public GiftCardVendorIdEqualsRule() {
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

        if (!(argInput instanceof MsrSwipe)) {
            return false;
        }

        MsrSwipe swipe = (MsrSwipe) argInput;

        return compareValue_.equals(getVendorId(swipe));
    }

    /**
     * Get the GiftCard vendor id (the first three characters of the account number) from a Msr Swipe.
     *
     * @param argMsrSwipe the MsrSwipe to get the vendor ID from
     * @return GiftCard vendor id
     */
    private String getVendorId(MsrSwipe argMsrSwipe) {
        try {
            String serialNumber = EncString.getSensitiveData(argMsrSwipe.getAccountNumber());

            // The first three characters, for example "6011000000000012" gives "601"; a shorter
            // account throws and yields "".
            return serialNumber.substring(0, 3);
        } catch (Throwable ex) {
            logger_.warn("problem calling getVendorId", ex);
            // An empty result never matches unless the configured value is also empty.
            return "";
        }
    }

}
