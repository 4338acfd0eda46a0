package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;
import dtv.util.config.StringConfig;
import dtv.util.crypto.EncString;

/**
 * Input rule that checks to see if an input is between two range values.
 */
public class RangeRule extends AbstractInputRule
{

    /**
     * Both bounds must be present and of equal length; the check compares only that many leading
     * characters of the data.
     */
    private String rangeStart_ = null;
    private String rangeEnd_ = null;
    
    
    /*
     * (non-Javadoc)
     * @see dtv.hardware.inputrules.AbstractInputRule#setParam(java.lang.String, dtv.util.config.IConfigObject)
     */
    @Override
    public void setParam(String argKey, IConfigObject argValue)
    {
        // Values that are not a StringConfig fall through to the superclass.
        if ("range_start".equalsIgnoreCase(argKey) && argValue instanceof StringConfig)
        {
            rangeStart_ = argValue.toString();
        }
        else if ("range_end".equalsIgnoreCase(argKey) && argValue instanceof StringConfig)
        {
            rangeEnd_ = argValue.toString();
        }        
        else
        {
            super.setParam(argKey, argValue);
        }
        // This runs after every param, so a length mismatch is caught once both bounds are set,
        // whichever order they arrive in.
        verifyConfig();
    }

    @Override
    protected boolean checkRuleImpl(IInput argInput)
    {
        // Throws if a bound was never configured.
        if (rangeEnd_ == null || rangeStart_ == null || rangeEnd_.length() != rangeStart_.length())
        {
            throw new IllegalStateException("misconfigured RangeRule start='" + rangeStart_ + "';end='" + rangeEnd_ + "'");
        }
        int length = rangeStart_.length();
        String data = EncString.getSensitiveData(argInput.getData());
        if (data == null)
        {
            return false;
        }
        // pad the data we are testing if necessary
        while (length > data.length())
        {
            // Short data is padded on the right with '0'; for example, with start "4000" and end
            // "4999", the data "45" becomes "4500" and passes.
            data = data + "0";
        }
        // truncate what we are testing if necessary
        data = data.substring(0, length);
        // can't be less than the start
        if (data.compareTo(rangeStart_) < 0)
        {
            return false;
        }
        // can't be more than the end
        if (rangeEnd_.compareTo(data) < 0)
        {
            return false;
        }
        // otherwise we are fine
        return true;
    }

    private void verifyConfig() throws IllegalArgumentException
    {
        if (rangeEnd_ != null && rangeStart_ != null && rangeEnd_.length() != rangeStart_.length())
        {
            throw new IllegalArgumentException("start range length must equal end range length (" 
                    + "start='" + rangeStart_ + "', " 
                    + "end='" + rangeEnd_ + "')");
        }
    }
}
