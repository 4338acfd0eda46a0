package dtv.hardware.fiscal;

/**
 * Fiscal printer mode values
 */
public enum FiscalPrinterModeEnum {
    /** No mode */
    NONE(0),
    /** Start fiscal receipt mode */
    BEGIN_FISCALRECEIPT(1),
    /** End fiscal receipt mode */
    END_FISCALRECEIPT(2),
    /** Start non fiscal receipt mode */
    BEGIN_NONFISCAL(3),
    /** End non fiscal receipt mode */
    END_NONFISCAL(4),
    /** Start training mode */
    BEGIN_TRAINING(5),
    /** End training mode */
    END_TRAINING(6);
    
    private final int value_;
    
    /**
     * Any value outside 1..6, including 0, maps to NONE.
     */
    public static FiscalPrinterModeEnum fromValue(int argValue) {
        switch(argValue) {
            case 1:
                return BEGIN_FISCALRECEIPT;
            case 2:
                return END_FISCALRECEIPT;
            case 3:
                return BEGIN_NONFISCAL;
            case 4:
                return END_NONFISCAL;
            case 5:
                return BEGIN_TRAINING;
            case 6:
                return END_TRAINING;
            default:
                return NONE;
        }
    }
    
    /**
     * value_ is what getValue returns and what fromValue maps back, so each constant's number must
     * stay in step with the switch above.
     */
    private FiscalPrinterModeEnum(int argValue) {
        value_ = argValue;
    }
    
    public int getValue() {
        return value_;
    }
}
