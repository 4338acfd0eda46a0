package dtv.hardware.rcptbuilding.copyrules;

import dtv.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Met when the method chain "method" (e.g. getCustomerParty.getEmailAddress) gives, for the source,
 * one of the "VALUE" parameters (any case), or, with no VALUE, a value that is not empty.
 */
public class MethodValueCopyRule extends AbstractRcptCopyRule {

    private final List<String> values_ = new ArrayList<>();
    private String method_;

    @Override
    public void setParameter(String argName, Object argValue) {
        if ("method".equalsIgnoreCase(argName)) {
            method_ = argValue.toString();
        } else if ("VALUE".equalsIgnoreCase(argName)) {
            // Values are trimmed and upper-cased once here, so doesRuleApply only has to normalize
            // the method's result.
            values_.add(argValue.toString().trim().toUpperCase());
        } else {
            super.setParameter(argName, argValue);
        }
    }

    @Override
    protected boolean doesRuleApply(Object argSource) {
        Object v = ObjectUtils.invokeMethodChain(method_, argSource, getSourceDescription());
        // A null result is taken as the empty string, so with no VALUE parameters it does not meet
        // the rule.
        String s = (v == null) ? "" : v.toString().trim();
        return values_.isEmpty() ? !s.isEmpty() : values_.contains(s.toUpperCase());
    }
}
