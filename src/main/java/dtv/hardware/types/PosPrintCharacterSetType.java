package dtv.hardware.types;

/**
 * PrintCharacterSet definitions and mapping. 
 *
 * Supported character sets and their associated code values.
 *
 *
 */
public enum PosPrintCharacterSetType {

    /**
     * printer emulation dependent.
     */
    ALPHA(1),
    /**
     * single-byte (US ASCII).
     */
    ASCII(998),
    /**
     * Japanese Kana.
     */
    KANA(10),
    /**
     * Japanese Kanji.
     */
    KANJI(11),
    /**
     * double-byte (unicode).
     */
    UNICODE(997),
	/**
	 * Unknown character type
	 */
    UNKNOWN(0);
    /**
     * Constant from Jpos.
     */
    private final int jposValue_;

    /**
     * Transforms a character set value from Jpos to its associated enum.
     * @param argValue
     * @return associated PosPrintCharacterSetType with argValue, or UNKNOWN
     */
    public static PosPrintCharacterSetType forJposEnum(int argValue) {
        // Codes 1, 10, 11, 997 and 998 map back to their constants; any other code becomes
        // UNKNOWN, whose own code is 0.
        switch (argValue) {
        case 1:
            return ALPHA;

        case 998:
            return ASCII;

        case 10:
            return KANA;

        case 11:
            return KANJI;

        case 997:
            return UNICODE;

        default:
            return UNKNOWN;
        }
    }

    /**
     * Constructor.
     * @param argJposValue
     */
    PosPrintCharacterSetType(int argJposValue) {
        jposValue_ = argJposValue;
    }

    /**
     * @return jposValue_
     */
    public int toJposEnum() {
        // UNKNOWN returns 0, not the code passed to forJposEnum, so an unknown code is not
        // preserved.
        return jposValue_;
    }
}
