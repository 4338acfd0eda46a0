package dtv.hardware.posprinting;

/**
 * Specifies the required functionality of a POS printer receipt station control.
 */
public interface IReceiptStation extends IPosPrintStation, IPageBreakCapable, IPicturePrintCapable, IBarcodePrintCapable {
    /**
     * Evaluates to "dtv.hardware.input.ReceiptStation".
     */
    public static final String RECEIPT_STATION_EVENTS = IDtvPosPrinter.PRINTER_CATEGORY_EVENTS + ".ReceiptStation";
    
    public boolean getCapLeft90();

    public boolean getCapRight90();

    public boolean getCapRotate180();

    public boolean getCapStamp();

    public int getSidewaysMaxChars();

    public int getSidewaysMaxLines();    
}
