/*
 * Passes an input when its whole data, after EncString.getSensitiveData, matches the pattern set
 * by the Expression parameter.
 */
package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;
import dtv.util.crypto.EncString;

import java.util.regex.Pattern;

/**
 * <p>
 * Enforces an input rule based on a specified regular expression.
 * </p>
 */
public class RegExRule extends AbstractInputRule {
    private static final String PARAM_EXPRESSION = "Expression";
    private Pattern         _regExPattern;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParam(String argKey, IConfigObject argValue) {
        if (PARAM_EXPRESSION.equalsIgnoreCase(argKey)) {
            // Compiled when the parameter is set, so an invalid expression throws
            // PatternSyntaxException during configuration rather than at check time.
            _regExPattern = Pattern.compile(argValue.toString());
        } else {
            super.setParam(argKey, argValue);
        }
    }

    @Override
    protected boolean checkRuleImpl(IInput argData) {
        boolean matches = false;

        if (argData != null && argData.getData() != null) {
            // matches() requires the entire string to match, not just a substring; a null input or
            // null data fails.
            matches = _regExPattern.matcher(EncString.getSensitiveData(argData.getData())).matches();
        }

        return matches;
    }
}
