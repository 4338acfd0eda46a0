package dtv.hardware.electronicjournal;

import dtv.hardware.fiscal.IDtvFiscalRequestDevice;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;
import dtv.xst.dao.trn.IPosTransaction;

import java.util.Map;

import jpos.JposException;

/**
 * Interface for the electronic journal devices.
 */
public interface IDtvElectronicJournal extends IDtvFiscalRequestDevice {

    /**
     * Descriptor name for the events DtvElectronicJournal publishes through its eventor. The build
     * methods here only append commands to a request, and they need exactly two markers. Printing
     * or querying happens only when that request is processed, after the markers have been
     * translated for the device. A transaction without markers adds no command at all.
     */
    public static final String ELECTRONIC_JOURNAL_EVENTS = "dtv.hardware.input.ElectronicJournal";

    /**
     * {@inheritDoc}
     *
     * <p>Note: Response {@code Map} will always be empty.
     */
    @Override
    Map<String, String> manageFiscalRequest(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * Builds a request to printContent the Electronic journal.
     *
     * @param argTransaction the transaction having begin and end marker
     * @param argFiscalPrinterRequest the fpr request to add commands to
     */
    @SuppressWarnings("rawtypes")
    void buildPrintContent(IPosTransaction argTransaction, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * Builds a request to print the specified contents of the Electronic journal.
     *
     * @param argFromMarker the first byte of the contents to be printed, inclusive.
     * @param argToMarker the last byte of the contents to be printed, exclusive.
     * @param argFiscalPrinterRequest the fpr request to add commands to
     * @see DtvElectronicJournal#printContent(String, String)
     */
    void buildPrintContent(String argFromMarker, String argToMarker, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * Retrieve the contents of the Electronic journal.
     *
     * @param argFileName the name of the file to read to.
     * @param argTransaction the transaction having begin and end markers
     * @param argFiscalPrinterRequest the fpr request to add commands to
     */
    @SuppressWarnings("rawtypes")
    void buildQueryContent(String argFileName, IPosTransaction argTransaction, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * Retrieve the contents of the Electronic journal.
     *
     * @param argFileName the name of the file to read to.
     * @param argFromMarker the first byte of the contents to be printed, inclusive.
     * @param argToMarker the last byte of the contents to be printed, exclusive.
     * @param argFiscalPrinterRequest the fpr request to add commands to
     * @see DtvElectronicJournal#queryContent(String, String, String)
     */
    void buildQueryContent(String argFileName, String argFromMarker, String argToMarker, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * Indicates if the {@code PrintContent}, {@code QueryContent}, and {@code FilterContent} methods can be
     * called.
     *
     * @return {@code true} if the {@code PrintContent} and {@code QueryContent} methods can be used; {@code false}
     * if not.
     * @see jpos.ElectronicJournal#getCapPrintContent()
     */
    boolean getCapPrintContent();
}
