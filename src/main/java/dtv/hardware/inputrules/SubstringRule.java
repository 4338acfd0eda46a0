/*
 * Input rule that passes when the input's data, from a configured start index up to an end index,
 * equals a configured value. Parameters arrive one at a time through setParam before any check.
 * checkRuleImpl first validates the start, end and value together, then cuts the end off at the
 * data length and compares the substring.
 */
package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.crypto.EncString;

/**
 * Checks if the data has the specified value within a range<br>
 * ###enddesc###<br>
 * 
 * <br>
 * <SamplePropBlock><b>Examples:</b><br>
 * 
 * <pre>
 * {@code <InputRules>
 *  <InputRule>
 *      <RuleType Value="SubstringRule"/>
 *      <Param Name="start" Value="6"/>
 *      <Param Name="end" Value="13"/>
 *      <Param Name="value" Value="1234567"/>
 *  </InputRule>
 *  <InputRule>
 *      <RuleType Value="SubstringRule"/>
 *      <Param Name="start" Value="0"/>
 *      <Param Name="end" Value="1"/>
 *      <Param Name="value" Value="%"/>
 *  </InputRule>
 * </InputRules>}
 * </pre>
 * 
 * </SamplePropBlock>
 */
public class SubstringRule extends AbstractInputRule {

    /**
     * Start is inclusive and end exclusive, as with String.substring. An unset end stays at
     * Integer.MAX_VALUE and so reaches to the end of the data.
     */
    private int start_ = 0;
    private int end_ = Integer.MAX_VALUE;
    private String value_ = null;

    /**
     * Default constructor
     */
    public SubstringRule() {
        // default
    }

    /**
     * Keys match case-insensitively, and start and end are rejected when negative, with the config
     * source in the message; unknown keys go to the superclass.
     */
    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        if ("start".equalsIgnoreCase(argKey)) {
            int i = ConfigUtils.toInt(argValue);
            if (i < 0) {
                throw new IllegalArgumentException("start cannot be negative (" + i + ")::" + argValue.getSourceDescription());
            }
            start_ = i;
        }
        else if ("end".equalsIgnoreCase(argKey)) {
            int i = ConfigUtils.toInt(argValue);
            if (i < 0) {
                throw new IllegalArgumentException("end cannot be negative (" + i + ")::" + argValue.getSourceDescription());
            }
            end_ = i;
        }
        else if ("value".equalsIgnoreCase(argKey)) {
            value_ = argValue.toString();
        }
        else {
            super.setParam(argKey, argValue);
        }
    }

    @Override
    protected boolean checkRuleImpl(IInput argInput) {
        // The range is checked here rather than in setParam, because start and end are set by
        // separate calls and may arrive in either order.
        if (end_ <= start_) {
            throw new IllegalArgumentException("end must be greater than start (" + end_ + " < " + start_ + ")");
        }
        // A value longer than the range could never match; for example start 6 and end 13 allow 7
        // characters, so '1234567' passes.
        if (value_.length() > (end_ - start_)) {
            throw new IllegalArgumentException("length mismatch; length of '" + value_ + "' is " + value_
                    .length() + " > (end(" + end_ + ") - start(" + start_ + ") =" + (end_ - start_) + ")");
        }
        String data = EncString.getSensitiveData(argInput.getData());
        // Data shorter than start has nothing to compare; data exactly start long gives an empty
        // substring, which equals only an empty value.
        if (data == null || data.length() < start_) {
            return false;
        }
        // Cutting end to the data length lets short data still be tested: with start 0 and end 1,
        // data '%ABC' gives '%', and with the default end it gives '%ABC'.
        int end = Math.min(end_, data.length());
        String test = data.substring(start_, end);
        if (test.equals(value_)) {
            return true;
        }
        return false;
    }

}
