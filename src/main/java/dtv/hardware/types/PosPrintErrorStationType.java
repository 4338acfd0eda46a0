package dtv.hardware.types;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * POS Printer.ErrorStation constants.
 * 
 */
public enum PosPrintErrorStationType {

    /**
     * no station.
     */
    NONE(0),
    /**
     * journal station.
     */
    JOURNAL(1),
    /**
     * receipt station.
     */
    RECEIPT(2),
	/**
	 * 
	 * slip station.
	 */
	SLIP(4);

	private static final Logger logger = LogManager.getLogger(PosPrintErrorStationType.class);

    /**
     * Constant from Jpos.
     */
    private final int jposValue_;

    /**
     * Transforms an error station value from Jpos to its associated enum.
     * @param argValue error station value
     * @return associated PosPrintErrorStationType with argValue, or NONE
     */
    public static PosPrintErrorStationType forJposEnum(int argValue) {
        // Code 0 has no case and reaches the default, so NONE is returned with a warning even for
        // its own code.
        switch (argValue) {
        case 1:
            return JOURNAL;

        case 2:
            return RECEIPT;

		case 4:
			return SLIP;

		default:
			// Every unlisted code, including 0, is logged and treated as no station.
			logger.warn("unexpected value in PosPrintErrorStationType.forJposEnum.  Value was " + argValue + ".");
			return NONE;
        }
    }

    /**
     * Constructor.
     * @param argJposValue
     */
    PosPrintErrorStationType(int argJposValue) {
        jposValue_ = argJposValue;
    }

    /**
     * @return jposValue_
     */
    public int toJposEnum() {
        return jposValue_;
    }
}
