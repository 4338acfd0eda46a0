/*
 * Fixed set of check types, each with a trimmed upper-case name and a one-letter code. Every
 * instance is registered by its JPOS number in a static map when constructed. Deserialization
 * resolves a copy back to the registered instance with the same name.
 */
package dtv.hardware.micr;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CheckType
    implements Serializable {

    private static final long serialVersionUID = 8540732227814419827L;

    public static final CheckType PERSONAL = new CheckType("PERSONAL", 1, "P");
    public static final CheckType BUSINESS = new CheckType("BUSINESS", 2, "B");
    public static final CheckType UNKNOWN = new CheckType("UNKNOWN", 99, "U");

    private static Map<Integer, CheckType> valuesByNumber_;

    private final String name_;
    private final String code_;

    public static CheckType forJposEnum(int argJposValue) {
        // A number with no registered type returns null, not UNKNOWN.
        return valuesByNumber_.get(Integer.valueOf(argJposValue));
    }

    private CheckType(String argName, int argJposValue, String argCode) {
        name_ = argName.trim().toUpperCase();
        code_ = argCode;
        // The map is created here because the constants are constructed before the map field's
        // declaration, which has no initializer to reset it.
        if (valuesByNumber_ == null) {
            valuesByNumber_ = new HashMap<Integer, CheckType>();
        }
        valuesByNumber_.put(Integer.valueOf(argJposValue),
                            this);
    }

    public String getCode() {
        return code_;
    }

    public String getName() {
        return name_;
    }

    @Override
    public String toString() {
        return "CheckType[" + name_ + "]";
    }

    Object readResolve() {
        // Resolve to the canonical instance with the same name.
        Object obj = null;
        // Scans all registered types, since there is no map keyed by name.
        for (CheckType type : valuesByNumber_.values()) {
            if (type.name_.equals(name_)) {
                obj = type;
                break;
            }
        }

        if (obj == null) {
            return this;
        }
        return obj;
    }

}
