package dtv.hardware.types;

/**
 * POS Printer Map Modes. 
 *
 * The Map Modes define units of measure for positional parameters. Values are defined by the Jpos POS Printer.
 *
 *
 */
public enum PosPrintMapModeType {

    /**
     * Device dependent units (dots) as defined by the printer.
     */
    DOTS(1),
    /**
     * Typically, 1/1440 inch, where one inch is equal to 1440 twips or 20 points. However, the value can vary slightly from
     * this for a particular printer.
     */
    TWIPS(2),
    /**
     * English (1/1000 inch).
     */
    ENGLISH(3),
    /**
     * Metric (1/100 mm).
     */
    METRIC(4);
    /**
     * Constant from Jpos -- POSPrinter.MAP_MODE_*.
     */
    private final int jposValue_;

    /**
     * Transforms a MapMode value from Jpos to its associated enum.
     * @param argValue POSPrinter.MAP_MODE_* value
     * @return associated MapMode with argValue, or null if unknown
     */
    public static PosPrintMapModeType forJposEnum(int argValue) {
        // Unlike the other type enums, an unknown mode returns null, so callers must check before
        // dereferencing.
        switch (argValue) {
        case 1:
            return DOTS;

        case 3:
            return ENGLISH;

        case 4:
            return METRIC;

        case 2:
            return TWIPS;

        default:
            return null;
        }
    }

    /**
     * Constructor.
     * @param argJposValue
     */
    PosPrintMapModeType(int argJposValue) {
        jposValue_ = argJposValue;
    }

    /**
     * @return JPOS POSPrinter.MAP_MODE_* that is represented
     */
    public int toJposEnum() {
        // Returns the POSPrinter.MAP_MODE_* value, 1 through 4, that forJposEnum maps back to this
        // constant.
        return jposValue_;
    }
}
