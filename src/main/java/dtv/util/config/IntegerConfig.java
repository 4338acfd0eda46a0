package dtv.util.config;

/**
 * An integer value (dtype "Integer").
 */
public class IntegerConfig extends AbstractConfigObject implements IReflectionParameterCapable {

    private static final long serialVersionUID = 1L;

    private final int value_;

    /**
     * @param argValue the decimal text
     * @throws NumberFormatException if the text is no integer
     */
    public IntegerConfig(String argValue) {
        // Blanks are trimmed; null text throws NullPointerException, not NumberFormatException.
        value_ = Integer.parseInt(argValue.trim());
    }

    public int getInteger() {
        return value_;
    }

    @Override
    public String getConfigValue() {
        // Gives the parsed number, so "+007" comes back as "7".
        return Integer.toString(value_);
    }

    @Override
    public Object getParamValue() {
        return value_;
    }

    @Override
    public String toString() {
        return getConfigValue();
    }
}
