/*
 * Defines the fixed set of serial data-bit sizes (5 to 8), each pairing a display name with the
 * integer passed to the serial library. The four constants register themselves in a shared static
 * map as they are built, and the lookups read that map. forCount maps a numeric count to a
 * constant, and forName maps a text name. readResolve swaps a deserialized copy for the registered
 * constant, so identity comparisons still hold after serialization.
 */
package dtv.hardware.jcomm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataBitsType implements Serializable {
    private static final long serialVersionUID = -1942013673511445565L;
    private static final Logger logger_ = LogManager.getLogger(DataBitsType.class);

    
    /**
     * Filled by the constructor under the upper-cased name. There is no initializer because the
     * constants below are built during class initialization, so the first constructor call creates
     * the map.
     */
    private static Map<String, DataBitsType> values_;
    
    public static final DataBitsType FIVE = new DataBitsType("5", 5);
    
    public static final DataBitsType SIX = new DataBitsType("6", 6);
    
    public static final DataBitsType SEVEN = new DataBitsType("7", 7);
    
    public static final DataBitsType EIGHT = new DataBitsType("8", 8);

    
    /**
     * Unsupported counts fall back to argDefault with a warning; for example, 9 logs and returns
     * argDefault. argDefault must be non-null on that path because its toString is called for the
     * message.
     */
    public static DataBitsType forCount(int argCount, DataBitsType argDefault) {
        switch (argCount) {
            case 5:
                return FIVE;
            case 6:
                return SIX;
            case 7:
                return SEVEN;
            case 8:
                return EIGHT;
            default:
                logger_.warn("invalid databits '" + argCount + "'. using default '" + argDefault.toString() + "'");
                return argDefault;
        }
    }

    
    /**
     * Returns null for an unknown name. A null argName throws NullPointerException from
     * toUpperCase.
     */
    public static DataBitsType forName(String argName) {
        return values_.get(argName.toUpperCase());
    }

    
    public static DataBitsType forName(String argName, DataBitsType argDefault) {
        DataBitsType type = values_.get(argName.toUpperCase());
        if (type == null) {
            logger_.warn("invalid data bits '" + argName + "'. using default '" + argDefault.toString() + "'");
            type = argDefault;
        }
        return type;
    }

    
    private final String name_;
    
    private final int jcommValue_;

    
    private DataBitsType(String argName, int jcommValue) {
        name_ = argName;
        jcommValue_ = jcommValue;

        // Lazy creation lets whichever constant is built first set up the registry.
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
        // Returns the registered constant with the same name. If none is found, the deserialized
        // instance itself is kept.
        Object found = values_.get(name_);
        if (found == null) {
            return this;
        } else {
            return found;
        }
    }

}
