package dtv.util.config;

/**
 * A config value that stands for a plain Java value, e.g. a property handed to a device or a rule.
 */
public interface IReflectionParameterCapable {

    /**
     * @return the value as written in the configuration
     */
    String getConfigValue();

    /**
     * @return the Java value (String, Integer, Boolean, ...)
     */
    Object getParamValue();
}
