/*
 * Adds the slip-handling cycle to a print station, along with two-sided printing, full-slip and
 * rotation capabilities and slip line limits. The order of calls is beginInsertion, then
 * endInsertion once a form is in, and after printing beginRemoval, then endRemoval.
 */
package dtv.hardware.posprinting;

import dtv.hardware.DocumentStillPresentException;
import dtv.hardware.NoDocumentException;
import dtv.hardware.types.PosPrintSideType;

/**
 * Specifies the required functionality of a POS printer slip station control.
 */
public interface ISlipStation extends IPosPrintStation, IBarcodePrintCapable, IPicturePrintCapable {
    public static final String SLIP_STATION_EVENTS = IDtvPosPrinter.PRINTER_CATEGORY_EVENTS
            + ".SlipStation";

    public void beginInsertion();

    public void beginRemoval();

    public void changePrintSide(PosPrintSideType side)
            throws PosPrinterException;

    public void endInsertion() throws PosPrinterException,
            NoDocumentException;

    public void endRemoval() throws PosPrinterException,
            DocumentStillPresentException;

    public boolean getCapBothSidesPrint();

    public boolean getCapFullslip();

    public boolean getCapLeft90();

    public boolean getCapRight90();

    public boolean getCapRotate180();

    public int getMaxLines();

    /**
     * The number of lines left between the near-end sensor tripping and the end of the slip.
     */
    public int getLinesNearEndToEnd();

    public boolean needsFlipAfterMICR();

    public PosPrintSideType getPrintSide();
    
    public int getSidewaysMaxChars();

    public int getSidewaysMaxLines();

}
