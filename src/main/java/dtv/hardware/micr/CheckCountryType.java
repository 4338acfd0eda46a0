/*
 * Fixed set of check countries, each registered by its constructor in two static maps, one keyed
 * by JPOS number and one by upper-cased name. Lookups return null for keys that were never
 * registered. Deserialization resolves a copy back to the registered instance with the same name.
 */
package dtv.hardware.micr;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CheckCountryType
    implements Serializable {

    private static final long serialVersionUID = -2310940582937551758L;

    public static final CheckCountryType USA = new CheckCountryType("USA", 1);
    public static final CheckCountryType CANADA = new CheckCountryType("CANADA", 2);
    public static final CheckCountryType MEXICO = new CheckCountryType("MEXICO", 3);
    public static final CheckCountryType UNKNOWN = new CheckCountryType("UNKNOWN", 99);

    private static Map<Integer, CheckCountryType> valuesByNumber_;
    private static Map<String, CheckCountryType> valuesByName_;

    private final String name_;

    public static CheckCountryType forJposEnum(int argJposValue) {
        return valuesByNumber_.get(argJposValue);
    }

    public static CheckCountryType forName(String argName) {
        // The argument is not upper-cased, so only names matching the stored upper-case keys are
        // found, e.g. "usa" returns null.
        return valuesByName_.get(argName);
    }

    private CheckCountryType(String argName, int argJposValue) {
        name_ = argName;
        // The maps are created in the constructor because the constants above are built before the
        // map fields' declarations; the fields have no initializers, so the first constructor call
        // creates them and later ones reuse them.
        if (valuesByNumber_ == null) {
            valuesByNumber_ = new HashMap<Integer, CheckCountryType>();
        }
        if (valuesByName_ == null) {
            valuesByName_ = new HashMap<String, CheckCountryType>();
        }
        valuesByNumber_.put(Integer.valueOf(argJposValue),
                            this);
        valuesByName_.put(argName.toUpperCase(),
                          this);
    }

    @Override
    public String toString() {
        return name_;
    }

    Object readResolve() {
        // Looks up the stored name as it was given to the constructor; if no match is found, the
        // deserialized copy itself is returned.
        Object obj = valuesByName_.get(name_);

        if (obj == null) {
            return this;
        }
        return obj;
    }

}
