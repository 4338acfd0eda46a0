package dtv.hardware.types;

/**
 * POS Printer.ErrorLevel constants.
 *
 *
 */
public enum PosPrintErrorLevelType {

    /**
     * no known errors.
     */
    NONE(1),
    /**
     * recoverable error.
     */
    RECOVERABLE(2),
    /**
     * fatal error.
     */
    FATAL(3);
    /**
     * Constant from Jpos.
     */
    private final int jposValue_;

    /**
     * Transforms an error level value from Jpos to its associated enum.
     * @param argValue error level value
     * @return associated PosPrintErrorLevelType with argValue, or NONE
     */
    public static PosPrintErrorLevelType forJposEnum(int argValue) {
        // Any unlisted code maps to NONE, so an unexpected level is reported as no error rather
        // than as a failure.
        switch (argValue) {
        case 1:
            return NONE;

        case 2:
            return RECOVERABLE;

        case 3:
            return FATAL;

        default:
            return NONE;
        }
    }

    /**
     * Constructor.
     * @param argJposValue
     */
    PosPrintErrorLevelType(int argJposValue) {
        jposValue_ = argJposValue;
    }

    /**
     * @return jposValue_
     */
    public int toJposEnum() {
        return jposValue_;
    }
}
