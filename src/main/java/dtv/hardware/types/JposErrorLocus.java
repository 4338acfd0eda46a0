package dtv.hardware.types;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Enumeration for JPOS Error Locus
 */
public class JposErrorLocus {
    private static final Logger logger_ = LogManager.getLogger(
            JposErrorLocus.class);
    /**
     * Registered under both name and JPOS value, so values_ holds String and Integer keys
     * together.
     */
    public static final JposErrorLocus INPUT = new JposErrorLocus("INPUT", 2);
    public static final JposErrorLocus INPUT_DATA = new JposErrorLocus("INPUT_DATA", 3);
    public static final JposErrorLocus OUTPUT = new JposErrorLocus("OUTPUT", 1);

    /**
     * Initialized lazily in the constructor, since a field initializer would run after the
     * constants and wipe them.
     */
    private static Map<Object, JposErrorLocus> values_;

    public static JposErrorLocus forJposType(int argJposValue) {
        // The int is autoboxed to Integer, so it only matches the Integer keys, never the name
        // keys.
        JposErrorLocus result = values_.get(argJposValue);
        if (result == null) {
            logger_.warn("There is no instance of ["
                    + JposErrorLocus.class.getName() + "] with a jpos value of ["
                    + argJposValue + "].", new Throwable("STACK TRACE"));
        }
        return result;
    }

    public static String nameFor(int argJposValue) {
        String result = null;
        JposErrorLocus errLocus = forJposType(argJposValue);
        if (errLocus != null) {
            result = errLocus.toString();
        } else {
            // Unknown values give text such as "UNKNOWN(7)" instead of null, though forJposType
            // has already logged a warning.
            result = "UNKNOWN(" + argJposValue + ")";
        }
        return result;
    }

    private final String name_;

    /**
     * Constructor that registers each instance with
     * <code>values_</code> under both its name and its jpos value.
     * @param argName
     * @param argJposValue
     */
    private JposErrorLocus(String argName, int argJposValue) {
        name_ = argName.trim().toUpperCase();//STORED AS UPPERcASE
        //the map is created lazily because instances register themselves during static initialization

        if (values_ == null) {
            values_ = new HashMap<Object, JposErrorLocus>();
        }
        values_.put(name_, this);
        // Two loci with the same JPOS value would leave only the later one reachable by value.
        values_.put(argJposValue, this);
    }

    /**
     * @return a concise String representation of this instance.
     */

    @Override
    public String toString() {
        return name_;
    }

}
