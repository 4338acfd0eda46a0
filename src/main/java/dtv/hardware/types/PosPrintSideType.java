package dtv.hardware.types;

/**
 * Identifies the printing side of the media. For example, the slip station may be viewed 
 * differently from each side. So when printing on a particular side, a Side type is needed. 
 */
public enum PosPrintSideType {
    /**
     * forJposEnum maps 1 to 3 back to sides; UNKNOWN (0) is never returned by it, and any other
     * value yields null.
     */
    SIDE1(1),
    SIDE2(2),
    OPPOSITE(3),
    UNKNOWN(0);

    /** Jpos emum value. */
    private final int jposValue;

    /** 
     * Creates a <code>PosPrintSideType</code> enum from a JPOS int
     * @param argValue the JPOS value.
     * @return the corresponding enum, or null if the value is unknown.
     */
    static public PosPrintSideType forJposEnum(int argValue) {
        // Callers must handle null here, unlike the status update lookup, which falls back to a
        // constant.
        switch (argValue) {
        case 1: 
            return SIDE1;
        case 2: 
            return SIDE2;
        case 3: 
            return OPPOSITE;
        default:
            return null;
        }
        
    }

    /**
     * private ctor.
     * @param argJposValue
     */
    PosPrintSideType(int argJposValue) {
        jposValue = argJposValue;
    }
    
    /**
     * Returns the JPOS value of this side.
     * @return the JPOS value
     */
    public int toJposEnum() {
        return this.jposValue;
    }
    
}
