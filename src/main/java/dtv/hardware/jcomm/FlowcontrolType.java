/*
 * Defines the three serial flow-control modes, each pairing a display name with the integer passed
 * to the serial library's flow-control setter. Each constant registers itself under its
 * upper-cased name in a static map during class initialization, and forName looks names up
 * case-insensitively. readResolve maps deserialized copies back to the registered constants so
 * that == comparisons keep working.
 */
package dtv.hardware.jcomm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FlowcontrolType implements Serializable {
    private static final long serialVersionUID = -4403618295619546233L;
    private static final Logger logger_ = LogManager.getLogger(FlowcontrolType.class);

    /**
     * Created lazily by the first constructor call, because the constants below are built while
     * the class is still initializing.
     */
    private static Map<String, FlowcontrolType> values_;
    
    public static final FlowcontrolType XON_XOFF = new FlowcontrolType("Xon/Xoff", 12);
    
    public static final FlowcontrolType HARDWARE = new FlowcontrolType("Hardware", 3);
    
    public static final FlowcontrolType NONE = new FlowcontrolType("None", 0);

    
    /**
     * Lookup is case-insensitive; for example, "xon/xoff" and "XON/XOFF" both find XON_XOFF. An
     * unknown name gives null.
     */
    public static FlowcontrolType forName(String argName) {
        return values_.get(argName.toUpperCase());
    }

    /**
     * An unknown name logs a warning and returns argDefault. argDefault must not be null there,
     * since its toString builds the message.
     */
    public static FlowcontrolType forName(String argName, FlowcontrolType argDefault) {
        FlowcontrolType type = values_.get(argName.toUpperCase());
        if (type == null) {
            logger_.warn("invalid flow control '" + argName + "'. using default '" + argDefault.toString() + "'");
            type = argDefault;
        }
        return type;
    }

    
    private final String name_;
    
    private final int jcommValue_;

    private FlowcontrolType(String argName, int jcommValue) {
        name_ = argName;
        jcommValue_ = jcommValue;

        if (values_ == null) {
            values_ = new HashMap<>();
        }
        values_.put(argName.toUpperCase(), this);
    }

    public int getJcommValue() {
        return jcommValue_;
    }

    @Override
    public String toString() {
        return name_;
    }

    Object readResolve() {
        // instances are registered under their upper-cased name
        Object found = values_.get(name_.toUpperCase());
        if (found == null) {
            return this;
        } else {
            return found;
        }
    }

}
