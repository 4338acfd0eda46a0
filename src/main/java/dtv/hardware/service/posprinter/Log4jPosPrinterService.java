/*
 * Implements the JavaPOS POSPrinter service for a printer that has only a receipt station, and
 * sends that output to a Log4j-backed receipt logger instead of hardware. doClaim creates the
 * IRcptLogger and marks its start. doRelease marks its end and drops it. Every method that
 * forwards to rcptLogger_ runs verifyClaimed or verifyEnabled before touching it. Most capability
 * and status getters return fixed values, and most setters run a state check and discard their
 * argument. validateData runs text through Log4jPrintParser in validating mode and turns its parse
 * errors into a JposException.
 */
package dtv.hardware.service.posprinter;

import dtv.hardware.IRcptLogger;
import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.types.PosPrintErrorStationType;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService17;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A JavaPOS PosPrinter service. This service actually just writes printed
 * receipts to a log file.
 */
public class Log4jPosPrinterService extends AbstractDeviceService
                                    implements POSPrinterService17, POSPrinterConst {

    /**
     * Class-level diagnostic logger, used for validateData's debug line; it is separate from the
     * receipt logger, whose name comes from configuration in doClaim.
     */
    private static final Logger logger_ = LogManager.getLogger(Log4jPosPrinterService.class);
    /**
     * Receipt sink shared by every output method; it is null before the first claim and again
     * after doRelease, and is replaced by a fresh Log4jRcptLogger on each claim.
     */
    private IRcptLogger rcptLogger_;
    /**
     * Fixed receipt width of 40 characters. It is used for the reported RecLineChars and
     * RecLineCharsList, for the logger built in doClaim and for the parser in validateData, so the
     * reported width and the justification width always agree.
     */
    private final int rcptLineChars_ = 40;

    /**
     * Ctor.
     *
     * @param argEntry a non-null reference
     */
    public Log4jPosPrinterService(DtvJposEntry argEntry) {
        // Leaves rcptLogger_ null; the receipt logger is created only when the device is claimed.
        super(argEntry);
    }


    @Override
    public void beginInsertion(int timeout) throws JposException {
        // The insertion and removal methods throw the not-supported exception unconditionally,
        // with no state check first.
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
        // Only the claim is checked here, not enablement; rcptLogger_ is non-null only between
        // doClaim and doRelease.
        verifyClaimed();
        rcptLogger_.clearOutput();
    }


    @Override
    public void cutPaper(int percentage) throws JposException {
        verifyEnabled();
        // The percentage goes to the logger unchanged; this service applies no range check of its
        // own.
        rcptLogger_.cutPaper(percentage);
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
        // Always reports synchronous mode, and setAsyncMode discards its argument, so this never
        // becomes true.
        return false;
    }


    @Override
    public int getCapCharacterSet() {
        // Same value as getCharacterSet and getCharacterSetList; setCharacterSet discards its
        // argument, so the three never disagree.
        return 997;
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
        return 1;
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
        // Journal and slip stations report absent, in line with printNormal, printBarCode and
        // printBitmap, which accept only the receipt station.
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


    @Override
    public boolean getCapRecBarCode() {
        // True because printBarCode forwards receipt-station barcodes to the logger; the slip
        // counterpart is false.
        return true;
    }


    @Override
    public boolean getCapRecBitmap() {
        // True because printBitmap forwards receipt-station bitmaps to the logger.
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
        return 1;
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
        // Unlike the other capabilities, this one is not a constant. It is read through getProp
        // under the key "CapRecPapercut", so it can vary per configured entry, while cutPaper
        // forwards to the logger either way.
        return (getProp("CapRecPapercut", true, false));
    }


    @Override
    public boolean getCapRecPresent() {
        // The receipt station is the only one reported present.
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
        return 1;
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
        // No transaction support; transactionPrint throws not-supported.
        return false;
    }


    @Override
    public int getCartridgeNotify() {
        // Constant; setCartridgeNotify checks the claim and drops its value, so this stays 0.
        return 0;
    }


    @Override
    public int getCharacterSet() throws JposException {
        // Requires a claim; the value is fixed and setCharacterSet does not change it.
        verifyClaimed();
        return 997;
    }


    @Override
    public String getCharacterSetList() {
        return "997";
    }


    @Override
    public boolean getCoverOpen() throws JposException {
        // Status getters like this one run verifyEnabled and then return a constant, so the check
        // is their only state-dependent part.
        verifyEnabled();
        return false;
    }


    @Override
    public int getErrorLevel() {
        return 1;
    }


    @Override
    public int getErrorStation() {
        // No error tracking: ErrorLevel, ErrorStation and ErrorString are all constants.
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
        return 1;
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
        // Reports the same 40-character width given to the logger and to validateData's parser.
        return rcptLineChars_;
    }


    @Override
    public String getRecLineCharsList() {
        // String form of the same width, "40", the only width offered.
        return String.valueOf(rcptLineChars_);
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
        return 400;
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
        return 1; // no effect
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
        // Not supported, whatever the state or argument.
        throw makeNotSupportedException("markFeed");
    }


    @Override
    public void printBarCode(int station, String data, int symbology, int height, int width,
                             int alignment, int textPosition) throws JposException {
        // The station is tested before verifyEnabled, so a non-receipt station always gets the
        // not-supported exception, even when the device is not enabled.
        if (station == POSPrinterConst.PTR_S_RECEIPT) {
            verifyEnabled();
            // The trailing null fills the logger's last parameter; all other arguments pass
            // through unchanged.
            rcptLogger_.printBarCode(station, data, symbology, height, width, alignment,
                                     textPosition, null);
        } else {
            // The message names the station through PosPrintErrorStationType.forJposEnum rather
            // than by its raw number.
            throw makeNotSupportedException("printBarCode for station='"
                                            + PosPrintErrorStationType.forJposEnum(station).toString()
                                            + "'");
        }
    }


    @Override
    public void printBitmap(int station, String fileName, int width, int alignment)
                                                                                   throws JposException {
        // Same receipt-only rule as printBarCode; fileName, width and alignment reach the logger
        // without any checks here.
        if (station == POSPrinterConst.PTR_S_RECEIPT) {
            verifyEnabled();
            rcptLogger_.printBitmap(station, fileName, width, alignment);
        } else {
            throw makeNotSupportedException("printBitmap for station='"
                                            + PosPrintErrorStationType.forJposEnum(station).toString() + "'");
        }
    }


    @Override
    public void printImmediate(int station, String data) throws JposException {
        // printImmediate and printTwoNormal are refused outright for every station.
        throw makeNotSupportedException("printImmediate");
    }


    @Override
    public void printNormal(int station, String data) throws JposException {
        if (station == POSPrinterConst.PTR_S_RECEIPT) {
            verifyEnabled();
            // Receipt text is handed to the logger as given; this method does not run the parser
            // that validateData uses.
            rcptLogger_.printNormal(station, data);
        } else {
            throw makeNotSupportedException("printNormal for station='"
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


    /**
     * Ignored; getAsyncMode stays false.
     */
    @Override
    public void setAsyncMode(boolean asyncMode) {
    }


    @Override
    public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
                                                                                                  throws JposException {
        // Unlike the print methods, there is no station test here; the station number reaches the
        // logger as given.
        verifyEnabled();
        rcptLogger_.setBitmap(bitmapNumber, station, fileName, width, alignment);
    }


    @Override
    public void setCartridgeNotify(int notify) throws JposException {
        // The claim is checked, then the value is dropped.
        verifyClaimed();
    }


    @Override
    public void setCharacterSet(int characterSet) throws JposException {
        verifyClaimed();
    }


    @Override
    public void setFlagWhenIdle(boolean flagWhenIdle) {
    }


    @Override
    public void setJrnCurrentCartridge(int cartridge) throws JposException {
        verifyClaimed();
    }


    @Override
    public void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException {
        // The journal setters only check enablement and drop the value, since no journal station
        // is reported present.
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
        // Both the location and the logo data are forwarded to the logger unchanged.
        rcptLogger_.setLogo(location, data);
    }


    @Override
    public void setMapCharacterSet(boolean mapCharacterSet) {
    }


    @Override
    public void setMapMode(int mapMode) {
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
        // The requested width is discarded and the width stays 40, so getRecLineChars never
        // reflects this call.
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
        return; // no effect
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
        throw makeNotSupportedException("transactionPrint");
    }


    @Override
    public void validateData(int station, String data) throws JposException {
        // Non-receipt stations are refused before the enablement check, as in the print methods.
        if (station != POSPrinterConst.PTR_S_RECEIPT) {
            throw makeNotSupportedException("validateData for station='"
                                            + PosPrintErrorStationType.forJposEnum(station)
                                                                      .toString()
                                            + "'");
        } else {
            verifyEnabled();
            // The full data string goes into the debug log.
            logger_.debug("validateData station=" + station + ",data='" + data + "'");

            // parse the message and throw a JposException if there are any
            // errors in the format
            try {
                // A fresh parser in validating mode with the 40-character width. Its output is
                // discarded; only a thrown error matters. In this mode, escapes the parser cannot
                // render, such as double-high or color, raise an error instead of being skipped.
                new Log4jPrintParser(data, true, rcptLineChars_).parse();
            } catch (PrintParseJposException ex) {
                // Copies the error code, extended code and message into a JposException. Its cause
                // must be an Exception, so an Error cause is wrapped in a new Exception and any
                // other cause is cast. A null cause passes as null, because instanceof is false
                // for null.
                throw new JposException(ex.getErrorCode(), ex.getErrorCodeExtended(),
                                        ex.getMessage(), (ex.getCause() instanceof Error)
                                                                                         ? new Exception(
                                                                                                         ex.getCause())
                                                                                         : (Exception) ex.getCause());
            }
        }
    }


    @Override
    protected void doClaim(int argTimeout) {
        // The Log4j logger name is looked up with getProp under the key "logger", with
        // "PRINTER_LOG" as its second argument.
        String loggerName = getProp("logger", "PRINTER_LOG");
        // A new receipt logger on each claim, sized to the same 40-character width as the parser.
        rcptLogger_ = new Log4jRcptLogger(loggerName, rcptLineChars_);
        // markStart is called right after creation and pairs with markEnd in doRelease.
        rcptLogger_.markStart();
    }


    @Override
    protected void doRelease() {
        // markEnd runs before the reference is dropped; after this, each method that forwards to
        // rcptLogger_ needs a new claim.
        rcptLogger_.markEnd();
        rcptLogger_ = null;
    }


    @Override
    protected String getActualHardwareDescription() {
        // Fixed identification strings; no hardware is queried.
        return "Log4j POS Printer";
    }


    @Override
    protected String getActualHardwareName() {
        return "Log4j POS Printer";
    }


    @Override
    protected String getActualServiceDescription() {
        return "MICROS Retail Log4j POSPrinter Service";
    }


    @Override
    protected String getDeviceType() {
        return "posprinter";
    }

}
