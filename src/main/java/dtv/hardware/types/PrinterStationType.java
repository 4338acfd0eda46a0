package dtv.hardware.types;

/**
 * Identifies the available printer stations in POS hardware.
 * <p>
 */
public enum PrinterStationType {

    /**
     * Plain station identifiers with no JPOS value attached.
     */
    RECEIPT,
    SLIP, 
    JOURNAL;
    
}
