/*
 * Defines the five serial parity settings, each pairing a display name with the integer the serial
 * library expects for parity. The constants register themselves under upper-cased names in a
 * shared static map as they are constructed. forName resolves names case-insensitively, optionally
 * falling back to a default with a warning. readResolve returns the registered constant in place
 * of a deserialized copy.
 */
package dtv.hardware.jcomm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParityType implements Serializable {
    private static final long serialVersionUID = 2094395257970138086L;
    private static final Logger logger_ = LogManager.getLogger(ParityType.class);

    /**
     * No initializer because the constants below fill it during class initialization; the
     * constructor creates it on first use.
     */
    private static Map<String, ParityType> values_;

    public static final ParityType EVEN = new ParityType("Even", 2);
    
    public static final ParityType MARK = new ParityType("Mark", 3);
    
    public static final ParityType NONE = new ParityType("None", 0);
    
    public static final ParityType ODD = new ParityType("Odd", 1);
    
    public static final ParityType SPACE = new ParityType("Space", 4);

    /**
     * Case-insensitive: "odd", "Odd" and "ODD" all return ODD. Unknown names return null, and a
     * null name throws NullPointerException.
     */
    public static ParityType forName(String argName) {
        return values_.get(argName.toUpperCase());
    }

    /**
     * For an unknown name such as "Parity", logs a warning and returns argDefault, whose toString
     * is called, so it must be non-null on that path.
     */
    public static ParityType forName(String argName, ParityType argDefault) {
        ParityType type = values_.get(argName.toUpperCase());
        if (type == null) {
            logger_.warn("invalid parity '" + argName + "'. using default '" + argDefault.toString() + "'");
            type = argDefault;
        }
        return type;
    }

    private final String name_;
    private final int jcommValue_;

    private ParityType(String argName, int jcommValue) {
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

    /**
     * Returns the same text as toString.
     */
    public String name() {
        return name_;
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
