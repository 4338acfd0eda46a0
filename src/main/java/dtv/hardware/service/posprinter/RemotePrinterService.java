/*
 * Implements a JavaPOS POS printer service that prints only on the receipt station by collecting
 * output into a RemotePrintJob and sending it over IPC to a remote print service. doOpen reads the
 * host, port, service name and receipt width from device properties and rejects a missing host,
 * port or service name. The receipt print methods and cutPaper start a job on first use through
 * verifyInTransaction and then add to it. The flush direct I/O command runs endRemoteInteraction,
 * which encodes and submits the job, checks the returned job status, and queries once more through
 * waitForCompletion when the job is still active or pending. The job is dropped after every flush
 * attempt, whether it succeeds or fails, and most capability getters and setters are fixed values
 * or state checks only.
 */
package dtv.hardware.service.posprinter;

import dtv.hardware.posprinting.IRemotePrintConstants;
import dtv.hardware.posprinting.PrintJobStatus;
import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.types.PosPrintErrorStationType;
import dtv.ipc.HostInfo;
import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.client.Client;
import dtv.ipc.client.IPCClientResponse;
import dtv.util.Base64;
import dtv.util.ByteUtils;
import dtv.util.temp.InjectionHammer;

import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.core.Response;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService17;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Only the receipt station is reported as present; journal and slip getters return zero, false or
 * empty lists, and their print requests are refused with a not-supported exception.
 */
public class RemotePrinterService extends AbstractDeviceService implements POSPrinterService17 {
    private static final Logger LOG = LogManager.getLogger(RemotePrinterService.class);

    /** Flush direct I/O command ID for print job */
    public static final int DIRECTIO_CMD_FLUSH_JOB = 0;
    /**
     * Used both as the starting receipt width and as the fallback when the lineChars property is
     * absent.
     */
    protected static final int DEFAULT_WIDTH = 40;

    /**
     * Reported as RecLineChars, as the only entry in RecLineCharsList, and times 10 as
     * RecLineWidth, so the default 40 gives a width of 400.
     */
    private int _rcptLineChars = DEFAULT_WIDTH;
    /**
     * Set in doOpen from the host property; a null host makes open fail.
     */
    private String _host;
    /**
     * The -1 starting value means no port was configured; doOpen rejects any negative port.
     */
    private int _hostPort = -1;
    private String _printServiceName;

    /**
     * Null whenever no job is open; verifyInTransaction creates it on the first print or cut, and
     * the finally block of endRemoteInteraction sets it back to null after each flush.
     */
    private RemotePrintJob _remotePrintJob;

    /**
     * The three arrays are parallel, one slot per stored bitmap, indexed by bitmap number minus
     * one; setBitmap fills them and printNormal hands all three to each RemotePrinterParser.
     */
    private final String[] _storedBitmapNames = new String[] { "", "" };
    private final int[] _storedBitmapAligments = new int[] { 0, 0 };
    private final int[] _storedBitmapWidths = new int[] { 0, 0 };

    /**
     * Filled by the at-inject processing forced in the constructor; get() is called once per IPC
     * call, so each submission and status query uses the client it returns.
     */
    @Inject
    private Provider<Client> _ipcClientProvider;

    /**
     * Creates a new instance of this device service.
     * 
     * @param argEntry Registry entry to use for device properties
     */
    public RemotePrinterService(DtvJposEntry argEntry) {
        super(argEntry);
        // Injection runs after the base constructor, so _ipcClientProvider is filled before any
        // flush can use it.
        InjectionHammer.forceAtInjectProcessing(this);
    }

    @Override
    public void beginInsertion(int timeout) throws JposException {
        throw makeNotSupportedException("beginInsertion");
    }

    @Override
    public void beginRemoval(int timeout) throws JposException {
        throw makeNotSupportedException("beginRemoval");
    }

    @Override
    public void changePrintSide(int side) throws JposException {
        throw makeNotSupportedException("changePrintSide");
    }

    @Override
    public void clearOutput() throws JposException {
        // Only the claim is checked; a job already collected in _remotePrintJob is not discarded
        // and is still sent on the next flush.
        verifyClaimed();
    }

    @Override
    public void cutPaper(int percentage) throws JposException {
        verifyEnabled();
        // Opens a job if none exists, so a cut alone is enough to make the next flush send
        // something.
        verifyInTransaction();
        _remotePrintJob.cutPaper(percentage);
    }

    @Override
    public void endInsertion() throws JposException {
        throw makeNotSupportedException("endInsertion");
    }

    @Override
    public void endRemoval() throws JposException {
        throw makeNotSupportedException("endRemoval");
    }

    @Override
    public boolean getAsyncMode() {
        // Always synchronous; setAsyncMode ignores its argument to match.
        return false;
    }

    @Override
    public int getCapCharacterSet() {
        return POSPrinterConst.PTR_CCS_UNICODE;
    }

    @Override
    public boolean getCapConcurrentJrnRec() {
        return false;
    }

    @Override
    public boolean getCapConcurrentJrnSlp() {
        return false;
    }

    @Override
    public boolean getCapConcurrentRecSlp() {
        return false;
    }

    @Override
    public boolean getCapCoverSensor() {
        return false;
    }

    @Override
    public boolean getCapJrn2Color() {
        return false;
    }

    @Override
    public boolean getCapJrnBold() {
        return false;
    }

    @Override
    public int getCapJrnCartridgeSensor() {
        return 0;
    }

    @Override
    public int getCapJrnColor() {
        return POSPrinterConst.PTR_COLOR_PRIMARY;
    }

    @Override
    public boolean getCapJrnDhigh() {
        return false;
    }

    @Override
    public boolean getCapJrnDwide() {
        return false;
    }

    @Override
    public boolean getCapJrnDwideDhigh() {
        return false;
    }

    @Override
    public boolean getCapJrnEmptySensor() {
        return false;
    }

    @Override
    public boolean getCapJrnItalic() {
        return false;
    }

    @Override
    public boolean getCapJrnNearEndSensor() {
        return false;
    }

    @Override
    public boolean getCapJrnPresent() {
        return false;
    }

    @Override
    public boolean getCapJrnUnderline() {
        return false;
    }

    @Override
    public boolean getCapMapCharacterSet() {
        return false;
    }

    @Override
    public boolean getCapRec2Color() {
        return false;
    }

    /**
     * Barcode and bitmap support is reported for the receipt only, matching printBarCode and
     * printBitmap, which accept only PTR_S_RECEIPT.
     */
    @Override
    public boolean getCapRecBarCode() {
        return true;
    }

    @Override
    public boolean getCapRecBitmap() {
        return true;
    }

    @Override
    public boolean getCapRecBold() {
        return false;
    }

    @Override
    public int getCapRecCartridgeSensor() {
        return 0;
    }

    @Override
    public int getCapRecColor() {
        return POSPrinterConst.PTR_COLOR_PRIMARY;
    }

    @Override
    public boolean getCapRecDhigh() {
        return false;
    }

    @Override
    public boolean getCapRecDwide() {
        return false;
    }

    @Override
    public boolean getCapRecDwideDhigh() {
        return false;
    }

    @Override
    public boolean getCapRecEmptySensor() {
        return false;
    }

    @Override
    public boolean getCapRecItalic() {
        return false;
    }

    @Override
    public boolean getCapRecLeft90() {
        return false;
    }

    @Override
    public int getCapRecMarkFeed() {
        return 0;
    }

    @Override
    public boolean getCapRecNearEndSensor() {
        return false;
    }

    @Override
    public boolean getCapRecPapercut() {
        return true;
    }

    @Override
    public boolean getCapRecPresent() {
        return true;
    }

    @Override
    public boolean getCapRecRight90() {
        return false;
    }

    @Override
    public boolean getCapRecRotate180() {
        return false;
    }

    @Override
    public boolean getCapRecStamp() {
        return false;
    }

    @Override
    public boolean getCapRecUnderline() {
        return false;
    }

    @Override
    public boolean getCapSlp2Color() {
        return false;
    }

    @Override
    public boolean getCapSlpBarCode() {
        return false;
    }

    @Override
    public boolean getCapSlpBitmap() {
        return false;
    }

    @Override
    public boolean getCapSlpBold() {
        return false;
    }

    @Override
    public boolean getCapSlpBothSidesPrint() {
        return false;
    }

    @Override
    public int getCapSlpCartridgeSensor() {
        return 0;
    }

    @Override
    public int getCapSlpColor() {
        return POSPrinterConst.PTR_COLOR_PRIMARY;
    }

    @Override
    public boolean getCapSlpDhigh() {
        return false;
    }

    @Override
    public boolean getCapSlpDwide() {
        return false;
    }

    @Override
    public boolean getCapSlpDwideDhigh() {
        return false;
    }

    @Override
    public boolean getCapSlpEmptySensor() {
        return false;
    }

    @Override
    public boolean getCapSlpFullslip() {
        return false;
    }

    @Override
    public boolean getCapSlpItalic() {
        return false;
    }

    @Override
    public boolean getCapSlpLeft90() {
        return false;
    }

    @Override
    public boolean getCapSlpNearEndSensor() {
        return false;
    }

    @Override
    public boolean getCapSlpPresent() {
        return false;
    }

    @Override
    public boolean getCapSlpRight90() {
        return false;
    }

    @Override
    public boolean getCapSlpRotate180() {
        return false;
    }

    @Override
    public boolean getCapSlpUnderline() {
        return false;
    }

    @Override
    public boolean getCapTransaction() {
        // Transactions are reported as supported, but the job boundary is set by
        // verifyInTransaction and the flush direct I/O command rather than by transactionPrint.
        return true;
    }

    @Override
    public int getCartridgeNotify() {
        return 0;
    }

    @Override
    public int getCharacterSet() throws JposException {
        verifyClaimed();
        // The result stays Unicode whatever value was passed to setCharacterSet, which only checks
        // the claim.
        return POSPrinterConst.PTR_CS_UNICODE;
    }

    @Override
    public String getCharacterSetList() {
        // The list holds one entry, the same Unicode value getCharacterSet returns.
        return String.valueOf(POSPrinterConst.PTR_CS_UNICODE);
    }

    @Override
    public boolean getCoverOpen() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public int getErrorLevel() {
        return 1;
    }

    @Override
    public int getErrorStation() {
        return 0;
    }

    @Override
    public String getErrorString() {
        return "";
    }

    @Override
    public boolean getFlagWhenIdle() {
        return false;
    }

    @Override
    public String getFontTypefaceList() {
        return "";
    }

    @Override
    public int getJrnCartridgeState() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getJrnCurrentCartridge() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public boolean getJrnEmpty() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public boolean getJrnLetterQuality() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public int getJrnLineChars() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public String getJrnLineCharsList() {
        return "";
    }

    @Override
    public int getJrnLineHeight() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getJrnLineSpacing() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getJrnLineWidth() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public boolean getJrnNearEnd() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public boolean getMapCharacterSet() {
        return false;
    }

    @Override
    public int getMapMode() {
        return POSPrinterConst.PTR_MM_DOTS;
    }

    @Override
    public int getOutputID() {
        return 0;
    }

    @Override
    public String getRecBarCodeRotationList() {
        return "0";
    }

    @Override
    public String getRecBitmapRotationList() {
        return "0";
    }

    @Override
    public int getRecCartridgeState() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getRecCurrentCartridge() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public boolean getRecEmpty() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public boolean getRecLetterQuality() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public int getRecLineChars() throws JposException {
        verifyEnabled();
        // Reflects the configured lineChars property; setRecLineChars does not change it.
        return _rcptLineChars;
    }

    @Override
    public String getRecLineCharsList() {
        return Integer.toString(_rcptLineChars);
    }

    @Override
    public int getRecLineHeight() throws JposException {
        verifyEnabled();
        return 10;
    }

    @Override
    public int getRecLineSpacing() throws JposException {
        verifyEnabled();
        return 1;
    }

    @Override
    public int getRecLinesToPaperCut() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getRecLineWidth() throws JposException {
        verifyEnabled();
        // Assumes each character is 10 dots wide, matching the dots map mode and the line height
        // of 10; with lineChars 42 this returns 420.
        return 10 * _rcptLineChars;
    }

    @Override
    public boolean getRecNearEnd() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public int getRecSidewaysMaxChars() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getRecSidewaysMaxLines() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getRotateSpecial() {
        return 1;
    }

    @Override
    public String getSlpBarCodeRotationList() {
        return "";
    }

    @Override
    public String getSlpBitmapRotationList() {
        return "0";
    }

    @Override
    public int getSlpCartridgeState() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpCurrentCartridge() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public boolean getSlpEmpty() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public boolean getSlpLetterQuality() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public int getSlpLineChars() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public String getSlpLineCharsList() {
        return "";
    }

    @Override
    public int getSlpLineHeight() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpLinesNearEndToEnd() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpLineSpacing() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpLineWidth() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpMaxLines() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public boolean getSlpNearEnd() throws JposException {
        verifyEnabled();
        return false;
    }

    @Override
    public int getSlpPrintSide() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpSidewaysMaxChars() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpSidewaysMaxLines() throws JposException {
        verifyEnabled();
        return 0;
    }

    @Override
    public void markFeed(int type) throws JposException {
        throw makeNotSupportedException("markFeed");
    }

    @Override
    public void printBarCode(int station, String data, int symbology, int height,
        int width, int alignment, int textPosition) throws JposException {
        // Checks run in order: enabled first, then a job is opened if needed, then the barcode is
        // added to it.
        if (station == POSPrinterConst.PTR_S_RECEIPT) {
            verifyEnabled();
            verifyInTransaction();
            try {
                _remotePrintJob.printBarCode(data, symbology, height, width, alignment,
                    textPosition);
            } catch (Exception argEx) {
                // Any exception from the job, checked or unchecked, is turned into JPOS_E_FAILURE
                // with the original kept as the cause.
                throw new JposException(JposConst.JPOS_E_FAILURE, "problem printing barcode",
                        argEx);
            }
        } else {
            // The station number is turned into a readable name for the message through
            // PosPrintErrorStationType.
            throw makeNotSupportedException(
                    "printBarCode for station='"
                            + PosPrintErrorStationType.forJposEnum(station).toString() + "'");
        }
    }

    @Override
    public void printBitmap(int station, String fileName, int width, int alignment)
            throws JposException {
        if (station == POSPrinterConst.PTR_S_RECEIPT) {
            verifyEnabled();
            verifyInTransaction();
            // Unlike printBarCode, exceptions from the job are not wrapped here and reach the
            // caller unchanged.
            _remotePrintJob.printBitmap(fileName, width, alignment);
        } else {
            throw makeNotSupportedException(
                    "printBitmap for station='"
                            + PosPrintErrorStationType.forJposEnum(station).toString() + "'");
        }
    }

    @Override
    public void printImmediate(int station, String data) throws JposException {
        throw makeNotSupportedException("printImmediate");
    }

    @Override
    public void printNormal(int station, String data) throws JposException {
        if (station == POSPrinterConst.PTR_S_RECEIPT) {
            verifyEnabled();
            verifyInTransaction();

            try {
                // The parser is built only for its effect on the current job; the stored bitmap
                // arrays are passed so it can see what setBitmap registered.
                new RemotePrinterParser(_remotePrintJob, data, false,
                    _storedBitmapNames, _storedBitmapAligments, _storedBitmapWidths);
            } catch (PrintParseJposException ex) {
                // The parse error codes and message are copied into a plain JposException. Its
                // cause must be an Exception, so an Error cause is wrapped in a new Exception; a
                // null cause passes through, since instanceof is false for null and casting null
                // succeeds.
                throw new JposException(ex.getErrorCode(), ex.getErrorCodeExtended(),
                        ex.getMessage(),
                        ex.getCause() instanceof Error ? new Exception(ex.getCause())
                                : (Exception) ex.getCause());
            }
        } else {
            throw makeNotSupportedException(
                    "printNormal for station='"
                            + PosPrintErrorStationType.forJposEnum(station).toString() + "'");
        }
    }

    @Override
    public void printTwoNormal(int stations, String data1, String data2) throws JposException {
        throw makeNotSupportedException("printTwoNormal");
    }

    @Override
    public void rotatePrint(int station, int rotation) throws JposException {
        throw makeNotSupportedException("rotatePrint");
    }

    @Override
    public void setAsyncMode(boolean asyncMode) {
        // printer service is always sync mode
    }

    @Override
    public void setBitmap(int bitmapNumber, int station, String fileName, int width,
            int alignment)
            throws JposException {
        verifyEnabled();
        // The range check comes before the station check, so a bad number is reported as
        // JPOS_E_ILLEGAL even for an unsupported station; the device must be enabled first.
        if (bitmapNumber < 1 || bitmapNumber > 2) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmap number must be 1 or 2");
        }
        if (station == POSPrinterConst.PTR_S_RECEIPT) {
            // Maps bitmap numbers 1 and 2 to array slots 0 and 1; for example, bitmap 2 with width
            // 300 writes 300 into _storedBitmapWidths at index 1.
            int bitmapNumberIndex = bitmapNumber - 1;
            _storedBitmapNames[bitmapNumberIndex] = fileName;
            _storedBitmapAligments[bitmapNumberIndex] = alignment;
            _storedBitmapWidths[bitmapNumberIndex] = width;
        } else {
            throw makeNotSupportedException(
                    "setBitmap for station='"
                            + PosPrintErrorStationType.forJposEnum(station).toString() + "'");
        }
    }

    @Override
    public void setCartridgeNotify(int notify) throws JposException {
        // This setter and the ones that follow only check claimed or enabled state and keep no
        // value, so the matching getters keep returning their fixed results.
        verifyClaimed();
    }

    @Override
    public void setCharacterSet(int characterSet) throws JposException {
        verifyClaimed();
    }

    @Override
    public void setFlagWhenIdle(boolean flagWhenIdle) {
        // Method intentionally left blank.
    }

    @Override
    public void setJrnCurrentCartridge(int cartridge) throws JposException {
        verifyClaimed();
    }

    @Override
    public void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setJrnLineChars(int jrnLineChars) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setJrnLineHeight(int jrnLineHeight) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setJrnLineSpacing(int jrnLineSpacing) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setLogo(int location, String data) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setMapCharacterSet(boolean mapCharacterSet) {
        // Method intentionally left blank.
    }

    @Override
    public void setMapMode(int mapMode) {
        // Method intentionally left blank.
    }

    @Override
    public void setRecCurrentCartridge(int cartridge) throws JposException {
        verifyClaimed();
    }

    @Override
    public void setRecLetterQuality(boolean recLetterQuality) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setRecLineChars(int recLineChars) throws JposException {
        // The value is not stored, so getRecLineChars still returns the lineChars property read at
        // open.
        verifyEnabled();
    }

    @Override
    public void setRecLineHeight(int recLineHeight) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setRecLineSpacing(int recLineSpacing) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setRotateSpecial(int rotateSpecial) {
        // Method intentionally left blank.
    }

    @Override
    public void setSlpCurrentCartridge(int cartridge) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setSlpLetterQuality(boolean recLetterQuality) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setSlpLineChars(int recLineChars) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setSlpLineHeight(int recLineHeight) throws JposException {
        verifyEnabled();
    }

    @Override
    public void setSlpLineSpacing(int recLineSpacing) throws JposException {
        verifyEnabled();
    }

    @Override
    public void transactionPrint(int station, int control) throws JposException {
        // Only the station is validated; the control argument is ignored, and no job is started or
        // flushed here.
        if (station != POSPrinterConst.PTR_S_RECEIPT) {
            throw makeNotSupportedException(
                    "transactionPrint for station='"
                            + PosPrintErrorStationType.forJposEnum(station).toString() + "'");
        }
    }

    @Override
    public void validateData(int station, String data) throws JposException {
        // The station is checked before the enabled state, so a non-receipt station is refused
        // even when the device is disabled.
        if (station != POSPrinterConst.PTR_S_RECEIPT) {
            throw makeNotSupportedException("validateData for station='"
                    + PosPrintErrorStationType.forJposEnum(station) + "'");
        }
        verifyEnabled();
    }

    @Override
    protected void doDirectIO(int argCommand, int[] argData, Object argObject) throws Exception {
        // Command 0 sends the collected job to the remote service; any other command number goes
        // to the base class handling.
        if (argCommand == DIRECTIO_CMD_FLUSH_JOB) {
            LOG.debug("doDirectIO called");
            endRemoteInteraction();
        } else {
            super.doDirectIO(argCommand, argData, argObject);
        }
    }

    @Override
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks)
        throws JposException {
        // The lineChars property is optional and falls back to 40; the other three properties are
        // required.
        _rcptLineChars = getProp("lineChars", DEFAULT_WIDTH);

        _host = getProp("host", null);
        if (_host == null) {
            // A missing host is reported as JPOS_E_NOHARDWARE, so open fails before any IPC setup
            // happens.
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "host must be specified");
        }

        _hostPort = getProp("hostPort", -1);
        // The -1 default stands for an absent property, so any negative port fails; port 0 passes
        // this check.
        if (_hostPort < 0) {
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "host port must be specified");
        }

        _printServiceName = getProp("serviceName", null);
        // The service name is the IPC endpoint name given with the host info on every call.
        if (_printServiceName == null) {
            throw new JposException(JposConst.JPOS_E_NOHARDWARE, "print service name must be specified");
        }
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Remote POS Printer";
    }

    @Override
    protected String getActualHardwareName() {
        return "Remote POS Printer";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Oracle Xstore Point of Service Remote POSPrinter Service";
    }

    @Override
    protected String getDeviceType() {
        return "posprinter";
    }

    /**
     * Returns the remote host information.
     * 
     * @return the host info.
     * @throws IPCException thrown if the address can't be resolved.
     */
    protected final IHostConnectInfo getHostInfo()
        throws IPCException {
        try {
            // An unresolvable host becomes an IPCException, which endRemoteInteraction catches and
            // turns into JPOS_E_FAILURE.
            return HostInfo.make(_host, _hostPort);
        } catch (UnknownHostException ex) {
            throw new IPCException(ex);
        }
    }

    /**
     * Returns the IPC service name.
     * 
     * @return the service name.
     */
    protected final String getPrintServiceName() {
        return _printServiceName;
    }

    /**
     * Verify that we are within a print job. If not, start one.
     * 
     * @throws JposException thrown if the state can't be validated.
     */
    protected void verifyInTransaction()
        throws JposException {

        // Never throws as written; it only opens a new job when none is open.
        if (_remotePrintJob == null) {
            _remotePrintJob = new RemotePrintJob();
        }
    }

    /**
     * Sends the collected job data to the remote print service in an IPC call and checks the
     * resulting job status.
     * 
     * @throws JposException thrown if the job could not be submitted and printed.
     */
    private void endRemoteInteraction()
        throws JposException {

        // A flush with no earlier print still opens an empty job and sends it, giving a five-byte
        // payload with a size of zero.
        verifyInTransaction();
        try {
            String contents = _remotePrintJob.getContents();

            /*
             * Prepend a command byte, followed by the 4 byte size of the text print job.
             */
            byte[] contentBytes = contents.getBytes(StandardCharsets.UTF_8);
            // The size is the UTF-8 byte count, not the character count; for example "é" counts as
            // 2.
            int size = contentBytes.length;
            LOG.trace(() -> "size:" + size);
            // Layout is one command byte at index 0, the four-byte size at indexes 1 to 4, and the
            // content from index 5; a 3-byte content gives an 8-byte array.
            byte[] out = new byte[5 + size];
            out[0] = IRemotePrintConstants.START_PRINT_JOB;
            ByteUtils.toByteArray(size, out, 1);
            System.arraycopy(contentBytes, 0, out, 5, size);

            /*
             * Create the IPC client and parameter map.
             */
            Client ipcClient = _ipcClientProvider.get();
            Map<String, String> messageParams = new HashMap<>();
            // The IPC parameter map carries only strings, so the binary payload is Base64-encoded
            // into the receiptData parameter.
            String encodedContents = Base64.byteArrayToBase64(out);
            messageParams.put("receiptData", encodedContents);
            ipcClient.setConnectionEndpoint(getHostInfo(), getPrintServiceName());
            ipcClient.setParameterMap(messageParams);
            // Timeouts come from the dtvConnectTimeout and dtvReadTimeout properties, defaulting
            // to 5000 and 60000 milliseconds; waitForCompletion does not set them.
            ipcClient.setConnectTimeoutMillis(getProp("dtvConnectTimeout",
                5000));
            ipcClient.setReadTimeoutMillis(getProp("dtvReadTimeout",
                60000));

            /*
             * Place the call.
             */
            IPCClientResponse response = ipcClient.call();
            // The response code is compared as a string with the text of HTTP 200, so any other
            // code, including a missing one, is treated as a failure.
            Map<String, String> responseMap = response.getParamMap();

            /*
             * Check the status.
             */
            if (!String.valueOf(Response.Status.OK.getStatusCode()).equals(response.getResponseCode())) {
                /*
                 * The service was invoked but has reported an error.
                 */
                LOG.error("response code not OK: " + responseMap);
                // A non-OK response always maps to JPOS_E_FAILURE, whatever error type the service
                // reports; the message is null when errorMessage is absent.
                throw LOG.throwing(new JposException(JposConst.JPOS_E_FAILURE,
                    responseMap.get("errorMessage")));
            }

            /*
             * The job was accepted. Check the reported print job status.
             */
            String jobId = responseMap.get("jobId");
            String statusName = responseMap.get("jobStatus");
            LOG.debug(
                "Submission of remote print job '{}' succeeded with status={}.",
                    jobId, statusName);
            // An unknown or missing jobStatus resolves to null here and is forced to ERROR, so it
            // reaches the failure branch below.
            PrintJobStatus jobStatus = PrintJobStatus.forName(statusName);
            if (jobStatus == null) {
                /*
                 * Bad or missing status, treat it as an error.
                 */
                jobStatus = PrintJobStatus.ERROR;
            }
            switch (jobStatus) {
            // ACTIVE and PENDING lead to a single follow-up status query; waitForCompletion throws
            // unless that query reports COMPLETE.
            case ACTIVE:
            case PENDING:
                /*
                 * The job has not yet completed. Query its status again.
                 */
                waitForCompletion(jobId);
                break;
            case COMPLETE:
                /*
                 * We are done.
                 */
                break;
            default:
                /*
                 * Any other status means the job failed; report a problem.
                 */
                LOG.error("response code not OK: " + responseMap);
                // Unlike the non-OK branch above, the error code here can come from the service
                // through getErrorCode.
                throw LOG.throwing(new JposException(getErrorCode(responseMap),
                    responseMap.get("errorMessage")));
            }
        } catch (IPCException ipcEx) {
            // Catches IPC failures from the submission, the host lookup and the follow-up query;
            // JposExceptions thrown inside the try are not caught here and pass through unchanged.
            LOG.error("Failed to send remote print request.", ipcEx);
            throw LOG.throwing(new JposException(JposConst.JPOS_E_FAILURE, ipcEx.getMessage()));
        } finally {
          // Runs on success and on every failure, so a failed job's content is lost and the next
          // print starts a new job.
          _remotePrintJob = null;
        }
    }

    /**
     * Uses the service's errorCode only when errorType is the simple name "JposException"; for
     * example, errorType "JposException" with errorCode "106" yields 106.
     */
    private int getErrorCode(Map<String, String> responseMap) {
        String errorType = responseMap.get("errorType");

        if (JposException.class.getSimpleName().equals(errorType)) {
            try {
                // A missing errorCode makes parseInt throw NumberFormatException as well, so both
                // missing and non-numeric codes fall back to JPOS_E_FAILURE.
                return Integer.parseInt(responseMap.get("errorCode"));
            } catch (NumberFormatException ex) {
                LOG.catching(ex);
            }
        }

        return JposConst.JPOS_E_FAILURE;
    }

    /**
     * Queries the status of a submitted job and fails unless the job has completed.
     * 
     * @param argJobId a string.
     * @throws JposException thrown if there is a processing error.
     */
    private void waitForCompletion(String argJobId)
        throws JposException {

        /*
         * Create the IPC client and parameter map.
         */
        Client ipcClient = _ipcClientProvider.get();
        Map<String, String> messageParams = new HashMap<>();
        // The status query sends only the single command byte, with no length field, and names the
        // job through the separate jobId parameter.
        String encodedContents = Base64.byteArrayToBase64(new byte[] {IRemotePrintConstants.WAIT_FOR_COMPLETION});
        messageParams.put("jobId", argJobId);
        messageParams.put("receiptData", encodedContents);
        // Uses the same host and service endpoint as the submission but leaves the timeouts at
        // whatever the new client uses.
        ipcClient.setConnectionEndpoint(getHostInfo(), getPrintServiceName());
        ipcClient.setParameterMap(messageParams);

        /*
         * Place the call.
         */
        IPCClientResponse response = ipcClient.call();
        // An IPCException from this call goes up into endRemoteInteraction, which turns it into
        // JPOS_E_FAILURE.
        Map<String, String> responseMap = response.getParamMap();

        /*
         * Check the status.
         */
        PrintJobStatus status = PrintJobStatus.forName(
            responseMap.get("jobStatus"));
        // There is no loop: a job still ACTIVE or PENDING on this one query, or a missing or
        // unknown status, is reported as a failure.
        if (status != PrintJobStatus.COMPLETE) {
            LOG.error("not complete: " + responseMap);
            throw LOG.throwing(new JposException(getErrorCode(responseMap),
                responseMap.get("errorMessage")));
        }
    }
}
