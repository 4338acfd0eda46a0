/*
 * Holds a name and a value for hardware logging as arbitrary objects and renders each as text on
 * request through String.valueOf, so a null shows as "null".
 */
package dtv.hardware.log;

public class HardwareLogParameter
    implements IHardwareLogParameter {

    private final Object name_;
    private final Object value_;

    public HardwareLogParameter(Object argName, Object argValue) {
        super();
        name_ = argName;
        value_ = argValue;
    }

    @Override
    public String getName() {
        return String.valueOf(name_);
    }

    @Override
    public String getValue() {
        return String.valueOf(value_);
    }

}
