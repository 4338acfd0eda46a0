/*
 * Holds one name and one config value, given either through the two-argument constructor or key by
 * key through setConfigObject; MapConfig reads both back to key its entries.
 */
package dtv.util.config;

/**
 * A named value (dtype "Param"), written as {@code <Param name="length" value="13"/>} or with a typed
 * {@code <value dtype="Integer">} child.
 */
public class ParameterConfig extends AbstractParentConfig {

    private static final long serialVersionUID = 1L;

    private String name_;
    private IConfigObject value_;

    public ParameterConfig() {
    }

    public ParameterConfig(String argName, IConfigObject argValue) {
        name_ = argName;
        value_ = argValue;
        // A null value leaves the source info unset; otherwise this takes the file and line of its
        // value.
        if (argValue != null) {
            setSourceInfo(argValue.getSourceUrl(), argValue.getSourceLineNumber());
        }
    }

    public String getName() {
        return name_;
    }

    public IConfigObject getValue() {
        return value_;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // Keys match in any case; the name keeps only the text of its object, the value keeps the
        // object itself.
        if ("name".equalsIgnoreCase(argKey)) {
            name_ = argValue.toString();
        }
        else if ("value".equalsIgnoreCase(argKey)) {
            value_ = argValue;
        }
        else {
            warnUnsupported(argKey, argValue);
        }
    }

    @Override
    public String toString() {
        return name_ + "=" + value_;
    }
}
