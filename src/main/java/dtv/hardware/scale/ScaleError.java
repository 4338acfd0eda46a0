package dtv.hardware.scale;

import java.util.HashMap;
import java.util.Map;

/**
 * Representation of a scale error
 */
public class ScaleError {

    /** No error present */
    public static final ScaleError NO_ERROR = new ScaleError("NO_ERROR", "There is no error present.",
            "_dtv.scale.error.NO_ERROR");

    /** General scale error */
    public static final ScaleError GENERAL_ERROR = new ScaleError("GENERAL_ERROR", "GENERAL scale error.",
            "_dtv.scale.error.GENERAL_ERROR");

    /** Parity error, or more characters than permitted */
    public static final ScaleError PARITY_ERROR = new ScaleError("PARITY_ERROR", "PARITY error, or more characters than permitted.",
            "_dtv.scale.error.PARITY_ERROR");

    /** Incorrect record number detected */
    public static final ScaleError INVALID_RECORD_NUM = new ScaleError("INVALID_RECORD_NUM", "Incorrect record number detected.",
            "_dtv.scale.error.INVALID_RECORD_NUM");

    /** Unit price invalid */
    public static final ScaleError INVALID_PRICE = new ScaleError("INVALID_PRICE", "Unit price invalid.",
            "_dtv.scale.error.INVALID_PRICE");

    /** Tare invalid */
    public static final ScaleError INVALID_TARE = new ScaleError("INVALID_TARE", "Tare invalid.",
            "_dtv.scale.error.INVALID_TARE");

    /** Item description invalid */
    public static final ScaleError INVALID_TEXT = new ScaleError("INVALID_TEXT", "Item description invalid.",
            "_dtv.scale.error.INVALID_TEXT");

    /** Weight still not stable */
    public static final ScaleError NO_EQUILIBRIUM = new ScaleError("NO_EQUILIBRIUM", "Weight still not stable.",
            "_dtv.scale.error.NO_EQUILIBRIUM");

    /** No motion since last weighing operation */
    public static final ScaleError NO_MOTION = new ScaleError("NO_MOTION", "No motion since last weighing operation.",
            "_dtv.scale.error.NO_MOTION");

    /** Price calculation not yet available */
    public static final ScaleError NO_CALC = new ScaleError("NO_CALC", "Price calculation not yet available.",
            "_dtv.scale.error.NO_CALC");

    /** No weight data available */
    public static final ScaleError NO_WEIGHTDATA = new ScaleError("NO_WEIGHTDATA", "No weight data available",
            "_dtv.scale.error.NO_WEIGHTDATA");

    /** Scale in minimum range */
    public static final ScaleError MIN_RANGE = new ScaleError("MIN_RANGE", "Scale in minimum range.",
            "_dtv.scale.error.MIN_RANGE");

    /** Scale in underload range or negative */
    public static final ScaleError UNDERLOAD = new ScaleError("UNDERLOAD", "Scale in underload range or negative.",
            "_dtv.scale.error.UNDERLOAD");

    /** Scale in overload range */
    public static final ScaleError OVERLOAD = new ScaleError("OVERLOAD", "Scale in overload range.",
            "_dtv.scale.error.OVERLOAD");

    /** Scale was not unloaded for approx. 2 minutes */
    public static final ScaleError NOT_UNLOADED = new ScaleError("NOT_UNLOADED", "Scale was not unloaded for approx. 2 minutes.",
            "_dtv.scale.error.NOT_UNLOADED");

    /** Weight over range for zero setting */
    public static final ScaleError ZERO_OVER_RANGE = new ScaleError("ZERO_OVER_RANGE", "Weight over range for zero setting.",
            "_dtv.scale.error.ZERO_OVER_RANGE");

    /** Weight below range for zero setting */
    public static final ScaleError ZERO_UNDER_RANGE = new ScaleError("ZERO_UNDER_RANGE", "Weight below range for zero setting.",
            "_dtv.scale.error.ZERO_UNDER_RANGE");

    /** Out of range for taring */
    public static final ScaleError TARE_OVER_RANGE = new ScaleError("TARE_OVER_RANGE", "Out of range for taring.",
            "_dtv.scale.error.TARE_OVER_RANGE");

    /** Result of price calculation is zero */
    public static final ScaleError PRICE_ZERO = new ScaleError("PRICE_ZERO", "Result of price calculation is zero.",
            "_dtv.scale.error.PRICE_ZERO");

    /** Overflow at price calculation */
    public static final ScaleError PRICE_OVERFLOW = new ScaleError("PRICE_OVERFLOW", "Overflow at price calculation.",
            "_dtv.scale.error.PRICE_OVERFLOW");

    /** Checksum error */
    public static final ScaleError CRC_ERROR = new ScaleError("CRC_ERROR", "Checksum error.",
            "_dtv.scale.error.CRC_ERROR");

    /** Window overlapped */
    public static final ScaleError WINDOW_OVERLAP = new ScaleError("WINDOW_OVERLAP", "Window overlapped.",
            "_dtv.scale.error.WINDOW_OVERLAP");

    /** Function not possible, no weight is displayed */
    public static final ScaleError FUNCTION_ERROR = new ScaleError("FUNCTION_ERROR", "Function not possible, no weight is displayed.",
            "_dtv.scale.error.FUNCTION_ERROR");

    /** Scale communication timeout */
    public static final ScaleError COM_TIMEOUT = new ScaleError("COM_TIMEOUT", "Scale communication timeout.", "_dtv.scale.error.COM_TIMEOUT");

    /** Scale communication error */
    public static final ScaleError COM_ERROR = new ScaleError("COM_ERROR", "Scale communication error.", "_dtv.scale.error.COM_ERROR");

    /** Tare conversion error */
    public static final ScaleError TARE_CONVERSION = new ScaleError("TARE_CONVERSION", "Tare conversion error.", "_dtv.scale.error.TARE_CONVERSION");

    /** Weight conversion error */
    public static final ScaleError WEIGHT_CONVERSION = new ScaleError("WEIGHT_CONVERSION", "Weight conversion error.",
            "_dtv.scale.error.WEIGHT_CONVERSION");

    /** Price conversion error */
    public static final ScaleError PRICE_CONVERSION = new ScaleError("PRICE_CONVERSION", "Price conversion error.",
            "_dtv.scale.error.PRICE_CONVERSION");

    /** Weight is zero */
    public static final ScaleError WEIGHT_ZERO = new ScaleError("WEIGHT_ZERO", "Weight is zero.", "_dtv.scale.error.WEIGHT_ZERO");

    /** Weight is less than minimum */
    public static final ScaleError WEIGHT_LESS_THAN_MINIMUM = new ScaleError("WEIGHT_LESS_THAN_MINIMUM", "Weight is less than minimum.",
            "_dtv.scale.error.WEIGHT_LESS_THAN_MINIMUM");

    /** Weight under zero */
    public static final ScaleError WEIGHT_UNDER_ZERO = new ScaleError("WEIGHT_UNDER_ZERO", "Weight under zero.",
            "_dtv.scale.error.WEIGHT_UNDER_ZERO");

    /** Scale needs to be set to zero */
    public static final ScaleError SET_ZERO = new ScaleError("SET_ZERO", "Scale needs to be set to zero.", "_dtv.scale.error.SET_ZERO");

    /** Item must be removed and placed again on scale */
    public static final ScaleError PLACE_AGAIN = new ScaleError("PLACE_AGAIN", "Item must be removed and placed again on scale.",
            "_dtv.scale.error.PLACE_AGAIN");

    /** Invalid response from scale */
    public static final ScaleError INVALID_RESPONSE = new ScaleError("INVALID_RESPONSE", "Invalid response from scale",
            "_dtv.scale.error.INVALID_RESPONSE");

    /** Could not load scale interface module - check config! */
    public static final ScaleError LOAD = new ScaleError("LOAD", "Could not load scale interface module - check config!", "_dtv.scale.error.LOAD");

    /** Internal scale interface error */
    public static final ScaleError INTERNAL = new ScaleError("INTERNAL", "Internal scale interface error", "_dtv.scale.error.INTERNAL");

    /** not supported by this scale type error */
    public static final ScaleError UNSUPPORTED = new ScaleError("UNSUPPORTED", "not supported by this scale type error", "_dtv.scale.error.UNSUPPORTED");

    /** not allowed while capturing weight error */
    public static final ScaleError BUSY = new ScaleError("BUSY", "not allowed while capturing weight error", "_dtv.scale.error.BUSY");

    /** scale still in motion */
    public static final ScaleError IN_MOTION = new ScaleError("IN_MOTION", "scale still in motion", "_dtv.scale.error.IN_MOTION");

    /**
     * the values
     */
    private static Map<String, ScaleError> values_;

    /**
     * Looks up an error by name, ignoring case and surrounding spaces; null gives null and an
     * unknown name throws a RuntimeException.
     */
    public static ScaleError valueOf(String argName) {
        if (argName == null) {
            return null;
        }

        ScaleError found = values_.get(argName.trim().toUpperCase());
        if (found == null) {
            throw new RuntimeException("Unknown Scale Error '" + argName + "'!");
        }
        return found;
    }

    /**
     * description
     */
    private final String description_;

    /**
     * internal name
     */
    private final String name_;

    /**
     * translation key
     */
    protected String translation_;

    /**
     * Standard constructor
     * 
     * @param argName
     *            descriptive internal name of the error
     * @param argDescription
     *            a longer description text of the error
     * @param argTranslation
     *            translation key of the error
     */
    private ScaleError(String argName, String argDescription, String argTranslation) {
        // Names are stored trimmed and in upper case so lookups in valueOf match any case.
        name_ = argName.trim().toUpperCase();
        description_ = argDescription;
        translation_ = argTranslation;

        // Created lazily because the constants above are built before a field initializer further
        // down would run; an initializer here would wipe the entries already added.
        if (values_ == null) {
            values_ = new HashMap<String, ScaleError>();
        }

        // A second error with the same name replaces the first in the lookup table.
        values_.put(name_, this);
    }

    /**
     * returns the description
     * 
     * @return String
     */
    public String getDescription() {
        return description_;
    }

    /**
     * returns the internal name
     * 
     * @return String
     */
    public String getName() {
        return name_;
    }

    /**
     * returns the translation key
     * @return String
     */
    public String getTranslationKey() {
        return translation_;
    }

    @Override
    public String toString() {
        return "ScaleError[" + name_ + "; " + description_ + "]";
    }
}
