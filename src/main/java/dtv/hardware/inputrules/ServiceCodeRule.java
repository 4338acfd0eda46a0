/*
 * Passes an MsrSwipe whose service code is one of a configured set of strings; any other kind of
 * input fails.
 */
package dtv.hardware.inputrules;

import dtv.hardware.msr.MsrSwipe;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Identifies whether an input is from an MsrSwipe and if it has a specific service code
 */
public class ServiceCodeRule extends AbstractInputRule
{
    private final Set<String> serviceCodes_ = new HashSet<String>();

    /*
     * (non-Javadoc)
     * @see dtv.hardware.inputrules.AbstractInputRule#setParam(java.lang.String, dtv.util.config.IConfigObject)
     */
    @Override
    public void setParam(String argKey, IConfigObject argValue)
    {
        // This key is matched case-sensitively, unlike the other rules' keys. The value is split
        // on commas and each piece added as-is, so "101,201" adds two codes and spaces around a
        // comma stay part of a code; setting the key again adds to the set instead of replacing
        // it.
        if ("serviceCode".equals(argKey))
        {
            String[] codes = argValue.toString().split(",");
            for (String code : codes)
            {
                serviceCodes_.add(code);
            }
        }
        else
        {
            super.setParam(argKey, argValue);
        }
    }

    @Override
    protected boolean checkRuleImpl(IInput argData)
    {
        if (!(argData instanceof MsrSwipe))
        {
            return false;
        }

        MsrSwipe swipe = (MsrSwipe) argData;
        // Exact string membership; with no codes configured, every swipe fails.
        return serviceCodes_.contains(swipe.getServiceCode());
    }
}
