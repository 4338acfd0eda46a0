/*
 * Defines a fixed set of scale operation modes as constants that can be looked up by name without
 * regard to case. Each constructor call registers its instance in a shared static map under its
 * trimmed, upper-cased name. valueOf reads that map back, and equals and hashCode also ignore
 * case.
 */
package dtv.hardware.scale;

import java.util.HashMap;
import java.util.Map;

/**
 * The operation mode of the scale hardware.
 */
public class ScaleOperationMode {
    /**
     * Filled while the constants below are initialized. It has no initializer, so the first
     * constructor call creates it before registering.
     */
    private static Map<String, ScaleOperationMode> _values;

    public static final ScaleOperationMode CHECKOUT_SCALE = new ScaleOperationMode("CheckoutScale");
    public static final ScaleOperationMode WEIGHOUT_SCALE = new ScaleOperationMode("WeighOutScale");

    public static ScaleOperationMode valueOf(String argName) {
        // Example: " checkoutScale " is trimmed and upper-cased to "CHECKOUTSCALE", which finds
        // CHECKOUT_SCALE. Any unregistered name returns null.
        return argName == null ? null : _values.get(argName.trim().toUpperCase());
    }

    private final String _name;

    private ScaleOperationMode(final String argName) {
        this._name = argName.trim();
        if (_values == null) {
            _values = new HashMap<String, ScaleOperationMode>();
        }
        _values.put(this._name.toUpperCase(), this);
    }

    @Override
    public boolean equals(final Object argObj) {
        if (argObj instanceof ScaleOperationMode) {
            final ScaleOperationMode obj = (ScaleOperationMode)argObj;
            if (this._name == null) {
                return obj.getName() == null;
            }
            return this._name.equalsIgnoreCase(obj.getName());
        }
        return false;
    }

    public String getName() {
        return this._name;
    }

    @Override
    public int hashCode() {
        // Upper-casing here keeps hashCode consistent with the case-insensitive equals, so
        // "CheckoutScale" and "CHECKOUTSCALE" hash alike.
        return this._name == null ? -1 : this._name.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return "ScaleOperationMode[" + this._name + "]";
    }

}
