package dtv.hardware.fiscal;

import dtv.docbuilding.IPrintablePosDocument;
import dtv.hardware.IHardwareStartupMessages;
import dtv.hardware.NoDocumentException;
import dtv.hardware.posprinting.PageBreakException;
import dtv.hardware.posprinting.PosPrinterException;

import javax.inject.Inject;

/**
 * Basic receipt printer implementation.
 */

public class FiscalReceiptStation extends AbstractFiscalReceiptStation {
    
    @Inject
    private IFiscalPrinterHub _fiscalPrinterHub;
    
    /**
     * Set only by disable() and cleared only by initialize(); while it is set, isPresent reports
     * false whatever the device state.
     */
    private boolean manuallyDisabled_ = false;

    /** 
     * Constructor
     */
    public FiscalReceiptStation() {
        super();
    }
    
    @Override
    public void disable() {
        manuallyDisabled_ = true;
    }
    
    @Override
    public void initialize(IHardwareStartupMessages argStartupMessage) {
        // Reinitializing undoes a manual disable; nothing else from the startup messages is used.
        manuallyDisabled_ = false;
    }
    
    /**
     * Checks if this station can print at the moment
     * @return True if the station can print
     */
    @Override
    public boolean isPresent() {

        // A manual disable wins even when a device exists; a missing device also counts as not
        // present.
        if (manuallyDisabled_ || _fiscalPrinterHub.getFiscalDevice(getType().getUse()) == null) {
            return false;
        }
        
        return _fiscalPrinterHub.getFiscalDevice(getType().getUse()).isPresent();
        
    }

    /**
     * Prints the given receipt
     * @param argDocument The receipt
     * @param argCopies Number of copies
     * @param argReprint True if reprinting
     * @param argStartCopy The start copy number
     * @param argStartElementIndex The start element index 
     * @param argToLog To print copies on electronic journal
     * @throws PosPrinterException 
     * @throws PageBreakException 
     * @throws NoDocumentException 
     */
    @Override
    protected void printImpl(IPrintablePosDocument argDocument, int argCopies, boolean argReprint,
            int argStartCopy, int argStartElementIndex, boolean argToLog)
            throws PosPrinterException, PageBreakException, NoDocumentException {

        // The device is not checked for null here, so a print with no registered device throws
        // NullPointerException. argStartCopy and argStartElementIndex are dropped, and no page
        // break is passed on.
        _fiscalPrinterHub.getFiscalDevice(getType().getUse()).print(argDocument, argCopies, argReprint, null, argToLog);

    }

}
