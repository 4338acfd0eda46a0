package dtv.hardware.electronicjournal;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.HardwareStartupMessages;
import dtv.hardware.fiscal.AbstractDtvRemotableJposDevice;
import dtv.hardware.fiscal.elements.FiscalJposCommand;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;
import dtv.util.StringUtils;
import dtv.xst.dao.trn.IPosTransaction;

import java.util.Map;

import jpos.ElectronicJournal;
import jpos.JposException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base implementation of IDtvElectronicJournal.
 */
public class DtvElectronicJournal extends AbstractDtvRemotableJposDevice<IStateLevelCallback>
        implements IDtvElectronicJournal {

    private static final Logger LOG = LogManager.getLogger(DtvElectronicJournal.class);

    private final ElectronicJournal control_ = new ElectronicJournal();
    /**
     * Set only while claimOnDemand() runs inside getJposControl(), so a nested getJposControl()
     * call during the claim returns the control without claiming again.
     */
    private boolean claimingOnDemand_;

    /**
     * Events are published under ELECTRONIC_JOURNAL_EVENTS with this device as their source.
     */
    private final Eventor events_ = new DefaultEventor(new EventDescriptor(ELECTRONIC_JOURNAL_EVENTS, this));

    /**
     * Constructs an instance with the supplied hardware type.
     *
     * @param argHardwareType the hardware type for this instance
     */
    public DtvElectronicJournal(HardwareType<?> argHardwareType) {
        super(argHardwareType, "electronic journal");
    }

    /**
     * Appends nothing unless getMarkersByTransaction() yields exactly two markers. The default
     * implementation returns null, so a subclass must supply them.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public void buildPrintContent(IPosTransaction argTransaction, FiscalPrinterRequest argFiscalPrinterRequest) {
        String[] markers = getMarkersByTransaction(argTransaction);

        if (markers != null && markers.length == 2) {
            buildPrintContent(markers[0], markers[1], argFiscalPrinterRequest);
        }
    }

    @Override
    public void buildPrintContent(String argFromMarker, String argToMarker, FiscalPrinterRequest argFiscalPrinterRequest) {
        // Starts the device on first use, so a request can be built before an explicit startup.
        checkInit();
        // A null request is tolerated; only the startup side effect happens.
        if (argFiscalPrinterRequest != null) {
            FiscalJposCommand command = new FiscalJposCommand("printContent", "");
            command.addAttribute("frommarker", argFromMarker);
            command.addAttribute("tomarker", argToMarker);
            argFiscalPrinterRequest.appendElement(command);
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void buildQueryContent(String argFileName, IPosTransaction argTransaction, FiscalPrinterRequest argFiscalPrinterRequest) {
        String[] markers = getMarkersByTransaction(argTransaction);

        if (markers != null && markers.length == 2) {
            buildQueryContent(argFileName, markers[0], markers[1], argFiscalPrinterRequest);
        }
    }

    @Override
    public void buildQueryContent(String argFileName, String argFromMarker, String argToMarker, FiscalPrinterRequest argFiscalPrinterRequest) {
        checkInit();
        if (argFiscalPrinterRequest != null) {
            // A null file name is sent as empty command content rather than null.
            FiscalJposCommand command = new FiscalJposCommand("queryContent", StringUtils.nonNull(argFileName));
            command.addAttribute("frommarker", argFromMarker);
            command.addAttribute("tomarker", argToMarker);
            argFiscalPrinterRequest.appendElement(command);
        }
    }

    @Override
    public boolean getCapPrintContent() {
        checkInit();
        try {
            return getJposControl().getCapPrintContent();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this, ex);
            return false;
        }
    }

    @Override
    public Eventor getEventor() {
        return events_;
    }

    @Override
    protected String getHardwareFamilyType() {
        return "ElectronicJournal";
    }

    @Override
    protected ElectronicJournal getJposControl() {
        // The finally block clears the flag even when the claim throws, so later calls will try to
        // claim again.
        if (!claimingOnDemand_) {
            try {
                claimingOnDemand_ = true;
                claimOnDemand();
            } finally {
                claimingOnDemand_ = false;
            }
        }
        return control_;
    }

    /**
     * Retrieve the request markers related to the supplied transaction.
     *
     * @param argTransaction the transaction to retrieve the markers for
     * @return the related markers, if any.
     */
    @SuppressWarnings("rawtypes")
    protected String[] getMarkersByTransaction(IPosTransaction argTransaction) {
        return null;
    }

    /**
     * Attribute names must match those written by the build methods. Commands other than
     * queryContent and printContent are ignored. So is any command whose markers do not translate
     * to exactly two values.
     */
    @Override
    protected void manageFiscalJposCommand(FiscalJposCommand argElement, Map<String, String> argResponseMap) throws JposException {
        String commandName = argElement.getCommandName();

        if ("queryContent".equals(commandName)) {
            String filename = argElement.getContent();
            String fromMarker = argElement.getAttribute("frommarker");
            String toMarker = argElement.getAttribute("tomarker");
            String[] markers = translateMarkers(fromMarker, toMarker);

            if (markers != null && markers.length == 2) {
                queryContent(filename, markers[0], markers[1]);
            }
        } else if ("printContent".equals(commandName)) {
            String fromMarker = argElement.getAttribute("frommarker");
            String toMarker = argElement.getAttribute("tomarker");
            String[] markers = translateMarkers(fromMarker, toMarker);

            if (markers != null && markers.length == 2) {
                printContent(markers[0], markers[1]);
            }
        }
    }

    @Override
    protected void onOpen() throws Exception {
        LOG.debug("Starting up electronic journal");
        // No special startup processing by default; derived classes should override.
    }

    /**
     * Prints part of the contents of the Electronic journal.
     *
     * @param argFromMarker the first byte of the contents to be printed, inclusive.
     * @param argToMarker the last byte of the contents to be printed, exclusive.
     * @throws JposException if an error occurs.
     */
    protected void printContent(String argFromMarker, String argToMarker) throws JposException {
        // Capability is checked before presence, while queryContent() checks presence only. An
        // absent device is skipped silently.
        if (getCapPrintContent()) {
            if (isPresent()) {
                getJposControl().printContent(argFromMarker, argToMarker);
            }
        } else {
            LOG.debug("Electronic Journal device doesn't support printContent capability.");
        }
    }

    /**
     * Allows the contents of the Electronic Journal to be retrieved remotely.
     *
     * @param argFileName the name of the file to read to.
     * @param argFromMarker the first byte of the contents to be printed, inclusive.
     * @param argToMarker the last byte of the contents to be printed, exclusive.
     * @throws JposException if an error occurs.
     */
    protected void queryContent(String argFileName, String argFromMarker, String argToMarker) throws JposException {
        if (isPresent()) {
            getJposControl().queryContent(argFileName, argFromMarker, argToMarker);
        }
    }

    /**
     * Translate the supplied markers into the ones needed by the remote device.
     *
     * @param argFromMarker the original fromMarker value
     * @param argToMarker the original toMarker value
     * @return the translated "from" and "to" markers, or {@code null} if none.
     */
    protected String[] translateMarkers(String argFromMarker, String argToMarker) throws JposException {
        // The default returns null, which makes manageFiscalJposCommand() drop every command until
        // a subclass overrides this.
        return null;
    }

    /**
     * Ensure that this instance has been correctly initialized.
     */
    private void checkInit() {
        if (!initialized()) {
            startup(new HardwareStartupMessages(null));
        }
    }
}
