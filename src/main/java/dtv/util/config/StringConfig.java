/*
 * Wraps one text unchanged: getString, getConfigValue, getParamValue and toString all return the
 * same String, null included, so in a MapConfig it becomes its plain text.
 */
package dtv.util.config;

/**
 * A text value; the type of elements that name no dtype.
 */
public class StringConfig extends AbstractConfigObject implements IReflectionParameterCapable {

    private static final long serialVersionUID = 1L;

    private final String value_;

    public StringConfig(String argValue) {
        value_ = argValue;
    }

    public String getString() {
        return value_;
    }

    @Override
    public String getConfigValue() {
        return value_;
    }

    @Override
    public Object getParamValue() {
        return value_;
    }

    @Override
    public String toString() {
        return value_;
    }
}
