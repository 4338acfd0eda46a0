/*
 * Loads the input configuration and turns it into an ordered list of input type definitions. While
 * the file is parsed, the two getConfigObject overloads map data types to this package's config
 * classes, and route tags under the root to objects the root already owns. After parsing,
 * initializeImpl walks the processing order, looks up each named input type and builds an
 * InputTypeDef from it and the rule class map. Types that are missing or fail to build are logged
 * and skipped, so the result can be shorter than the order.
 */
package dtv.hardware.inputrules.config;

import dtv.hardware.inputrules.InputTypeDef;
import dtv.util.config.ConfigException;
import dtv.util.config.ConfigHelper;
import dtv.util.config.IConfigObject;
import dtv.util.config.ListConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper object for input/barcode configuration values. This primarily holds information on the
 * 'ProcessingOrder' block in the Input properties config file.
 *
 */
public class InputConfigHelper extends ConfigHelper<InputTypeListConfig> {
    private static final Logger logger_ = LogManager.getLogger(InputConfigHelper.class);
    /**
     * Filled only by initializeImpl, in processing order, so getInputTypes returns an empty array
     * before that runs.
     */
    private final List<InputTypeDef> inputTypeList_ = new ArrayList<>();

    /**
     * Returns the InputTypeDefs built from the configuration lists.
     *
     * @return the input type definitions in processing order
     */
    public InputTypeDef[] getInputTypes() {
        return inputTypeList_.toArray(new InputTypeDef[0]);
    }

    /**
     * @see dtv.util.config.ConfigHelper#initializeImpl()
     */
    @Override
    public void initializeImpl() {
        super.initializeImpl();
        IConfigObject root = getRootConfig();
        // Throws ConfigException when the root is absent or of another type, so the typed
        // getRootConfig call below gets an InputTypeListConfig.
        if (!(root instanceof InputTypeListConfig)) {
            throw new ConfigException("missing root input rule config root");
        }
        InputTypeListConfig rootConfig = getRootConfig();
        // The rule class map from the InputRules block is passed to every InputTypeDef built
        // below.
        Map<String, Class<?>> classMap = rootConfig.getInputRulesClassMap().getClassMap();
        Map<String, InputTypeConfig> inputTypeMap = rootConfig.getInputTypeMap();
        // The order comes from ProcessingOrderConfig: either the List of names or the enabled
        // entries sorted by their order number.
        for (ProcessingOrderEntry entry : rootConfig.getProcessingOrder()) {
            try {
                String name = entry.getName();
                InputTypeConfig c = inputTypeMap.get(name);
                // A name with no matching input type is only a warning, citing the entry's source,
                // and the loop moves on.
                if (c == null) {
                    logger_.warn("No rule set named [" + name + "] @@ " + entry
                            .getSourceDescription());
                    continue;
                }
                // This inner catch keeps one bad input type from stopping the rest and logs that
                // type's source; the outer catch covers failures before the type is found.
                try {
                    InputTypeDef def = new InputTypeDef(c, classMap);
                    inputTypeList_.add(def);
                } catch (Exception ex) {
                    logger_.error("CAUGHT EXCEPTION with " + c.getSourceDescription(), ex);
                }
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }

        }
    }

    protected String getConfigFileName() {
        return "InputConfig";
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.util.config.ConfigHelper#getConfigObject(String, String, dtv.util.config.IConfigObject, java.lang.String)
     */

    @Override
    protected IConfigObject getConfigObject(String argTagName,
                                            String argDtype,
                                            IConfigObject argParent,
                                            String argSourceDescription) {
        // Under the root, InputRules reuses the root's class map. ProcessingOrder reuses the
        // root's own ProcessingOrderConfig, unless the dtype is List. Then a new ListConfig with
        // Name child tags is made, which the root later passes to setList.
        if (argParent instanceof InputTypeListConfig) {
            InputTypeListConfig parent = (InputTypeListConfig) argParent;
            IConfigObject result = null;
            if ("InputRules".equalsIgnoreCase(argTagName)) {
                result = parent.getInputRulesClassMap();
            } else if ("ProcessingOrder".equalsIgnoreCase(argTagName)) {
                if ("List".equalsIgnoreCase(argDtype)) {
                    ListConfig lc = new ListConfig();
                    lc.setChildTag("Name");
                    result = lc;
                } else {
                    result = parent.getProcessingOrderConfig();
                }
            }

            // A null result, for example while the root has no class map yet, or any other tag,
            // falls through to the superclass.
            if (result != null) {
                return result;
            }
        }
        return super.getConfigObject(argTagName, argDtype, argParent, argSourceDescription);
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * dtv.util.config.ConfigHelper#getConfigObject(String, String, String)
     */
    @Override
    protected IConfigObject getConfigObject(String argTagName,
                                            String argDtype,
                                            String argSourceDescription) {
        // Dtypes map case-insensitively to new objects of this package's config classes; a null or
        // unrecognised dtype goes to the superclass.
        if (argDtype != null) {
            if ("InputType".equalsIgnoreCase(argDtype)) {
                return new InputTypeConfig();
            }
            if ("InputTypeList".equalsIgnoreCase(argDtype)) {
                return new InputTypeListConfig();
            }
            if ("Entry".equalsIgnoreCase(argDtype)) {
                return new ProcessingOrderEntry();
            }
            if ("InputRuleList".equalsIgnoreCase(argDtype)) {
                return new InputRuleListConfig();
            }
            if ("InputRule".equalsIgnoreCase(argDtype)) {
                return new InputRuleConfig();
            }
            if ("ProcessingOrder".equalsIgnoreCase(argDtype)) {
                return new ProcessingOrderConfig();
            }
        }
        return super.getConfigObject(argTagName, argDtype, argSourceDescription);
    }

}
