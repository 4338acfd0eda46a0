package dtv.hardware.types;

/**
 * Identifies the rotation property of a print area.
 *
 */
public enum PosPrintRotateType {
    /**
     * Values are the JPOS rotation constants passed to the printer service; NORMAL is 1 while the
     * rotated forms start at 257.
     */
    RIGHT90(257),
    LEFT90(258),
    ROTATE180(259),
    NORMAL(1);
    
    /** Jpos emum value. */
    private final int jposValue;

    /**
     * private ctor.
     * @param argJposValue
     */
    PosPrintRotateType(int argJposValue) {
        jposValue = argJposValue;
    }
    
    /**
     * Returns the JPOS value of this rotation.
     * @return the JPOS value
     */
    public int toJposEnum() {
        return this.jposValue;
    }
}
