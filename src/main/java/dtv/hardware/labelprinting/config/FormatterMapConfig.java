package dtv.hardware.labelprinting.config;

import dtv.i18n.formatter.output.IOutputFormatter;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects named formatters into a map from formatter name to its IOutputFormatter.
 */
public class FormatterMapConfig
    extends AbstractParentConfig {

    /**
     * Holds the serial version UID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the property name used for the Formatter value of the formatter map.
     */
    private static final String FORMATTER_TAG = "Formatter";
    /** Holds a map of formatters available */
    private Map<String, IOutputFormatter> formatterMap_ = new HashMap<String, IOutputFormatter>();

    /**
     * Returns the formatter map represented by the configuration.
     * @return Formatter map represented by the configuration.
     */
    public Map<String, IOutputFormatter> getFormatterMap() {
        // Returns the live map, which LabelSetConfig holds directly.
        return formatterMap_;
    }

    /**
     * Store the formatter based on the provided key into a map for retrieval when the formatter map is created.
     * 
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if (argValue instanceof FormatterConfig
                && argKey.equalsIgnoreCase(FORMATTER_TAG)) {
            addFormatter(((FormatterConfig)argValue));
        }
    }

    protected void addFormatter(FormatterConfig config) {
        // A duplicate name replaces the earlier formatter. This throws if the FormatterConfig had
        // no class, because getFormatter then returns null.
        formatterMap_.put(config.getFormatter().getName(), config.getFormatter().getFormatter());
    }
}
