package dtv.hardware.fiscal;

/**
 * Fiscal printer receipt status values.
*/

public enum FiscalPrinterReceiptStatusEnum {
    /** Receipt accepted */
    OK(0),
    /** Receipt rejected */
    REJECTED(1),
    /** Receipt in process */
    IN_PROCESS(2),
    /** Receipt not found */
    NOT_FOUND(3),
    /** Unknown status */
    UNKNOWN(99);
    
    private final int value_;
    
    /**
     * Any value not listed, including 99, maps to UNKNOWN, so the round trip is exact for every
     * constant.
     */
    public static FiscalPrinterReceiptStatusEnum fromValue(int argValue) {
        switch(argValue) {
            case 0:
                return OK;
            case 1:
                return REJECTED;
            case 2:
                return IN_PROCESS;
            case 3:
                return NOT_FOUND;
            default:
                return UNKNOWN;
        }
    }
    
    private FiscalPrinterReceiptStatusEnum(int argValue) {
        value_ = argValue;
    }
    
    public int getValue() {
        return value_;
    }
}
