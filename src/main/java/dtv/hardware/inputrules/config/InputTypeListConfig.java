/*
 * Root config object holding the input types by name, the rule class map and the processing order.
 * It is filled through setConfigObject while parsing, and InputConfigHelper reads all three
 * afterwards to build the input type definitions.
 */
package dtv.hardware.inputrules.config;

import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ClassMapConfig;
import dtv.util.config.IConfigObject;
import dtv.util.config.ListConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root of the input configuration: input types, rule classes and processing order.
 */
public class InputTypeListConfig
            extends AbstractParentConfig {
    private static final long serialVersionUID = 1L;
    /**
     * Keyed by input type name, so a later type with the same name replaces the earlier one;
     * processing order names are looked up here.
     */
    private final Map<String, InputTypeConfig> inputTypeMap_ = new HashMap<>();
    /**
     * Created with the root so the helper's getConfigObject can hand this same instance to a
     * non-List ProcessingOrder tag.
     */
    private final ProcessingOrderConfig processingOrderConfig_ = new ProcessingOrderConfig();
    /**
     * Stays null until an InputRules class map is set.
     */
    private ClassMapConfig inputRulesClassMap_;

    public ClassMapConfig getInputRulesClassMap() {
        return inputRulesClassMap_;
    }

    public Map<String, InputTypeConfig> getInputTypeMap() {
        return inputTypeMap_;
    }

    public List<ProcessingOrderEntry> getProcessingOrder() {
        return processingOrderConfig_.getProcessingOrder();
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if (argValue instanceof InputTypeConfig) {
            InputTypeConfig c = (InputTypeConfig) argValue;
            inputTypeMap_.put(c.getName(), c);
        } else if (argValue instanceof ClassMapConfig) {
            inputRulesClassMap_ = (ClassMapConfig) argValue;
        } else if (argValue instanceof ProcessingOrderConfig) {
            // The ProcessingOrder object is the one this root already owns, so nothing is stored;
            // the assert checks that identity when assertions are enabled.
            assert processingOrderConfig_ == argValue;
        } else if (argValue instanceof ListConfig && "ProcessingOrder".equalsIgnoreCase(argKey)) {
            // A List-typed ProcessingOrder goes to the owned config, whose name list then takes
            // precedence over any entries.
            processingOrderConfig_.setList((ListConfig) argValue);
        } else {
            warnUnsupported(argKey, argValue);
        }
    }

    protected ProcessingOrderConfig getProcessingOrderConfig() {
        return processingOrderConfig_;
    }
}
