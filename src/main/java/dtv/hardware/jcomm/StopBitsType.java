/*
 * Defines the three stop-bit settings, each pairing a display name with the integer handed to the
 * serial library. The constants register under their upper-cased names in a static map as they are
 * created. forName resolves a name, optionally substituting a default with a warning when the name
 * is unknown.
 */
package dtv.hardware.jcomm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StopBitsType implements Serializable {
    private static final long serialVersionUID = 2503754956725851289L;
    private static final Logger logger_ = LogManager.getLogger(StopBitsType.class);

    private static Map<String, StopBitsType> values_;

    /**
     * The name and value match here, but not for ONE_AND_A_HALF, so always use getJcommValue
     * rather than parsing the name.
     */
    public static final StopBitsType ONE = new StopBitsType("1", 1);
    
    /**
     * Looked up by the name "1.5", while the value given to the serial library is 3.
     */
    public static final StopBitsType ONE_AND_A_HALF = new StopBitsType("1.5", 3);
    
    public static final StopBitsType TWO = new StopBitsType("2", 2);

    public static StopBitsType forName(String argName) {
        return values_.get(argName.toUpperCase());
    }

    /**
     * An unknown name logs a warning and returns argDefault. argDefault must be non-null on that
     * path because its toString is used in the message.
     */
    public static StopBitsType forName(String argName, StopBitsType argDefault) {
        StopBitsType type = values_.get(argName.toUpperCase());
        if (type == null) {
            logger_.warn("invalid stop bits '" + argName + "'. using default '" + argDefault.toString() + "'");
            type = argDefault;
        }
        return type;
    }

    private final String name_;
    private final int jcommValue_;

    private StopBitsType(String argName, int jcommValue) {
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

    public String name() {
        return name_;
    }

    @Override
    public String toString() {
        return name_;
    }

}
