/*
 * Parses its text once, at construction, through ConfigUtils.toBoolean and keeps only the
 * resulting flag, which getConfigValue and toString give back as "true" or "false".
 */
package dtv.util.config;

/**
 * A boolean value (dtype "Boolean"); see {@link ConfigUtils#toBoolean(Object)} for the accepted words.
 */
public class BooleanConfig extends AbstractConfigObject implements IReflectionParameterCapable {

    private static final long serialVersionUID = 1L;

    private final boolean value_;

    public BooleanConfig(String argValue) {
        value_ = ConfigUtils.toBoolean(argValue);
    }

    public boolean getBoolean() {
        return value_;
    }

    @Override
    public String getConfigValue() {
        return Boolean.toString(value_);
    }

    @Override
    public Object getParamValue() {
        // Autoboxed to a Boolean, so reflective callers receive an object.
        return value_;
    }

    @Override
    public String toString() {
        return getConfigValue();
    }
}
