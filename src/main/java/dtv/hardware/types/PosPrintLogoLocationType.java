package dtv.hardware.types;

/**
 * LogoLocation values used by logo printing. 
 *
 *
 */
public enum PosPrintLogoLocationType {

    /**
     * Positions logo at bottom of buffer.
     */
    BOTTOM(2),
    /**
     * Positions logo at top of buffer.
     */
    TOP(1);
    /**
     * JPOS value.
     */
    private final int jposValue_;

    /**
     * Constructor.
     * @param argJposValue
     */
    PosPrintLogoLocationType(int argJposValue) {
        // TOP is 1 and BOTTOM is 2; there is no reverse lookup from a JPOS value.
        jposValue_ = argJposValue;
    }

    /**
     * @return the JPOS value that is represented
     */
    public int toJposEnum() {
        return jposValue_;
    }

}
