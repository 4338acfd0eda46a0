package dtv.hardware.inputrules;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IConfigObject;
import dtv.util.config.IHasSourceDescription;

/**
 * Applied to input objects to determine how they should be processed.
 * <p>
 * This is pretty much a Predicate in ideology... presumably all rules will be mutually exclusive and
 * processed in the order they are presented. If none of them apply to a particular object, the object
 * will be treated generically.
 */
public interface IInputRule extends IHasSourceDescription {

    /**
     * Determines whether the given data matches the designed configuration for this class.
     * <p>
     * @param argInput data to analyze
     * @return true only if the input matches this rule's requirements for it.
     */
    boolean checkRule(IInput argInput);

    /**
     * Pass configuration parameters to the rule
     * <p>
     * @param argKey parameter name
     * @param argValue raw value
     */
    void setParam(String argKey, IConfigObject argValue);

    /**
     * Pass source description to the rule, which can be accessed from {@link #getSourceDescription()}
     * <p>
     * @param argSourceDescription source information
     */
    void setSourceDescription(String argSourceDescription);
}
