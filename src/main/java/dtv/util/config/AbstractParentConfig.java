package dtv.util.config;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A config object built from an element with attributes or child elements; each of them is handed
 * to {@link #setConfigObject(String, IConfigObject)} under its name, in document order.
 */
public abstract class AbstractParentConfig extends AbstractConfigObject {

    private static final long serialVersionUID = 1L;
    private static final Logger logger_ = LogManager.getLogger(AbstractParentConfig.class);

    /**
     * Receives one attribute or child element of this config.
     *
     * @param argKey the attribute or tag name
     * @param argValue its config object
     */
    public abstract void setConfigObject(String argKey, IConfigObject argValue);

    /**
     * Logs a value this config does not know.
     *
     * @param argKey the attribute or tag name
     * @param argValue its config object
     */
    protected void warnUnsupported(String argKey, IConfigObject argValue) {
        // The value's own location points at its attribute or child element; only a null value
        // falls back to this config's location. Either may print as "null" when no source was set.
        logger_.warn("unsupported config [" + argKey + "]=[" + argValue + "] in " + getClass().getName() + " @@ "
                + ((argValue == null) ? getSourceDescription() : argValue.getSourceDescription()));
    }
}
