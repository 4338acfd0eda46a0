/*
 * Implements the JavaPOS POSPrinterService17 contract as a printer that has only a receipt
 * station, where print calls do nothing beyond a state check. The identity strings and the device
 * type reach AbstractDeviceService through the overridden hooks, and the constructor hands the
 * configuration entry to that base class. Every capability and property getter returns a constant,
 * and no setter stores its argument, so a value read back after a set is the same constant as
 * before. printNormal and validateData accept station 2, and most other print and paper-handling
 * operations throw the exception built by makeNotSupportedException. The remaining methods run
 * only the base class's verifyClaimed or verifyEnabled check, or nothing at all.
 */
package dtv.hardware.service.posprinter;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.types.PosPrintErrorStationType;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService17;

/**
 * POS printer service that accepts output for the receipt station and discards it.
 */
public class DoNothingPosPrinterService
    extends AbstractDeviceService
    implements POSPrinterService17, POSPrinterConst {

    /** {@inheritDoc} */
    @Override
    protected String getActualHardwareDescription() {
        // getActualHardwareName returns the same literal, and neither value depends on the
        // DtvJposEntry given to the constructor.
        return "Do Nothing POS Printer";
    }

    /** {@inheritDoc} */
    @Override
    protected String getActualHardwareName() {
        return "Do Nothing POS Printer";
    }

    /** {@inheritDoc} */
    @Override
    protected String getActualServiceDescription() {
        // This service description is a separate literal from the hardware name and description
        // above, so changing one does not change the others.
        return "MICROS Retail Do Nothing POSPrinter Service";
    }

    /** {@inheritDoc} */
    @Override
    protected String getDeviceType() {
        // The device type key reaches AbstractDeviceService through this override, and it is a
        // constant rather than a value read from the configuration entry.
        return "posprinter";
    }

    /**
     * DoNothingPosPrinterService constructor.
     * @param argEntry the JPOS entry
     */
    public DoNothingPosPrinterService(DtvJposEntry argEntry) {
        // The class keeps no fields of its own and every value it reports is a literal, so the
        // entry is passed only to the base class.
        super(argEntry);
    }

    /** {@inheritDoc} */
    public void beginInsertion(int argTimeout) throws JposException {
        // Insertion and removal are slip-station operations, and getCapSlpPresent reports no slip.
        // All four insertion and removal calls therefore throw the not-supported exception without
        // running verifyClaimed or verifyEnabled first.
        throw makeNotSupportedException("beginInsertion");
    }

    /** {@inheritDoc} */
    public void beginRemoval(int argTimeout) throws JposException {
        throw makeNotSupportedException("beginRemoval");
    }

    /** {@inheritDoc} */
    public void changePrintSide(int argSide) throws JposException {
        // This agrees with getCapSlpBothSidesPrint returning false. getSlpPrintSide keeps
        // reporting 0 because no side is ever stored.
        throw makeNotSupportedException("changePrintSide");
    }

    /** {@inheritDoc} */
    public void clearOutput() throws JposException {
        // printNormal keeps no data, so nothing is queued and clearing output comes down to the
        // verifyClaimed check.
        verifyClaimed();
    }

    /** {@inheritDoc} */
    public void cutPaper(int argPercentage) throws JposException {
        // This agrees with getCapRecPapercut returning false and getRecLinesToPaperCut returning
        // 0.
        throw makeNotSupportedException("cutPaper");
    }

    /** {@inheritDoc} */
    public void endInsertion() throws JposException {
        throw makeNotSupportedException("endInsertion");
    }

    /** {@inheritDoc} */
    public void endRemoval() throws JposException {
        throw makeNotSupportedException("endRemoval");
    }

    /** {@inheritDoc} */
    public boolean getAsyncMode() {
        // setAsyncMode has an empty body, so this stays false even after setAsyncMode(true).
        // Callers always see synchronous behaviour.
        return false;
    }

    /** {@inheritDoc} */
    public int getCapCharacterSet() {
        // getCharacterSet returns the same number and getCharacterSetList lists it, so the
        // capability, the current value and the list agree. Change all three together.
        return 997;
    }

    /** {@inheritDoc} */
    public boolean getCapConcurrentJrnRec() {
        // None of the station pairs is reported as printing concurrently, which agrees with
        // printTwoNormal always throwing.
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapConcurrentJrnSlp() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapConcurrentRecSlp() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapCoverSensor() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrn2Color() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnBold() {
        return false;
    }

    /** {@inheritDoc} */
    public int getCapJrnCartridgeSensor() {
        return 0;
    }

    /** {@inheritDoc} */
    public int getCapJrnColor() {
        // The journal, receipt and slip colour capabilities all return 1. Of the three stations,
        // only the receipt station is reported present.
        return 1;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnDhigh() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnDwide() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnDwideDhigh() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnEmptySensor() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnItalic() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnNearEndSensor() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnPresent() {
        // The journal is reported absent, yet the getJrn* property getters below still answer with
        // zero or false after verifyEnabled instead of throwing.
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapJrnUnderline() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapMapCharacterSet() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRec2Color() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecBarCode() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecBitmap() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecBold() {
        return false;
    }

    /** {@inheritDoc} */
    public int getCapRecCartridgeSensor() {
        return 0;
    }

    /** {@inheritDoc} */
    public int getCapRecColor() {
        return 1;
    }

    /** {@inheritDoc} */
    public boolean getCapRecDhigh() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecDwide() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecDwideDhigh() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecEmptySensor() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecItalic() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecLeft90() {
        return false;
    }

    /** {@inheritDoc} */
    public int getCapRecMarkFeed() {
        // This agrees with markFeed always throwing the not-supported exception.
        return 0;
    }

    /** {@inheritDoc} */
    public boolean getCapRecNearEndSensor() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecPapercut() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecPresent() {
        // The receipt is the only station reported present. printNormal and validateData accept
        // station 2 to match it.
        return true;
    }

    /** {@inheritDoc} */
    public boolean getCapRecRight90() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecRotate180() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecStamp() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapRecUnderline() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlp2Color() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpBarCode() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpBitmap() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpBold() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpBothSidesPrint() {
        return false;
    }

    /** {@inheritDoc} */
    public int getCapSlpCartridgeSensor() {
        return 0;
    }

    /** {@inheritDoc} */
    public int getCapSlpColor() {
        return 1;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpDhigh() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpDwide() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpDwideDhigh() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpEmptySensor() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpFullslip() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpItalic() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpLeft90() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpNearEndSensor() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpPresent() {
        // The slip is reported absent, like the journal. Its property getters below also return
        // zero or false once verifyEnabled passes.
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpRight90() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpRotate180() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapSlpUnderline() {
        return false;
    }

    /** {@inheritDoc} */
    public boolean getCapTransaction() {
        // This agrees with transactionPrint always throwing.
        return false;
    }

    /** {@inheritDoc} */
    public int getCartridgeNotify() {
        // setCartridgeNotify checks the claim but discards its argument, so this stays 0.
        return 0;
    }

    /** {@inheritDoc} */
    public int getCharacterSet() throws JposException {
        // This getter needs only a claim, while most other property getters here call
        // verifyEnabled. It returns the fixed number whatever setCharacterSet received earlier.
        verifyClaimed();
        return 997;
    }

    /** {@inheritDoc} */
    public String getCharacterSetList() {
        // This single-entry list holds the same number that getCapCharacterSet and getCharacterSet
        // return.
        return "997";
    }

    /** {@inheritDoc} */
    public boolean getCoverOpen() throws JposException {
        // verifyEnabled runs before the constant is returned, so this getter has the same
        // precondition as printNormal.
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public int getErrorLevel() {
        // The class keeps no error state, so getErrorLevel, getErrorStation and getErrorString
        // return the same constants on every call, even after a not-supported exception.
        return 1;
    }

    /** {@inheritDoc} */
    public int getErrorStation() {
        return 0;
    }

    /** {@inheritDoc} */
    public String getErrorString() {
        return "";
    }

    /** {@inheritDoc} */
    public boolean getFlagWhenIdle() {
        return false;
    }

    /** {@inheritDoc} */
    public String getFontTypefaceList() {
        return "";
    }

    /** {@inheritDoc} */
    public int getJrnCartridgeState() throws JposException {
        // The journal cartridge state and cartridge number are zero, which agrees with
        // getCapJrnCartridgeSensor returning 0.
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getJrnCurrentCartridge() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public boolean getJrnEmpty() throws JposException {
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public boolean getJrnLetterQuality() throws JposException {
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public int getJrnLineChars() throws JposException {
        // The journal line metrics are all zero and getJrnLineCharsList is empty. The setJrn*
        // setters further down only check state and discard their input.
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public String getJrnLineCharsList() {
        return "";
    }

    /** {@inheritDoc} */
    public int getJrnLineHeight() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getJrnLineSpacing() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getJrnLineWidth() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public boolean getJrnNearEnd() throws JposException {
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public boolean getMapCharacterSet() {
        // setMapCharacterSet has an empty body, so this remains false after any call.
        return false;
    }

    /** {@inheritDoc} */
    public int getMapMode() {
        // setMapMode has an empty body, so this returns 1 whatever mode was requested.
        return 1;
    }

    /** {@inheritDoc} */
    public int getOutputID() {
        return 0;
    }

    /** {@inheritDoc} */
    public String getRecBarCodeRotationList() {
        // This rotation list is a fixed string and does not follow getCapRecBarCode.
        return "0";
    }

    /** {@inheritDoc} */
    public String getRecBitmapRotationList() {
        return "0";
    }

    /** {@inheritDoc} */
    public int getRecCartridgeState() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getRecCurrentCartridge() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public boolean getRecEmpty() throws JposException {
        // Paper is never reported empty or near its end, so callers polling these getters never
        // see an out-of-paper condition from this service.
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public boolean getRecLetterQuality() throws JposException {
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public int getRecLineChars() throws JposException {
        // This matches the single entry in getRecLineCharsList. setRecLineChars does not store its
        // argument, so setRecLineChars(42) followed by this getter still yields 40.
        verifyEnabled();
        return 40;
    }

    /** {@inheritDoc} */
    public String getRecLineCharsList() {
        return "40";
    }

    /** {@inheritDoc} */
    public int getRecLineHeight() throws JposException {
        // This height is a constant, and setRecLineHeight leaves it unchanged.
        verifyEnabled();
        return 10;
    }

    /** {@inheritDoc} */
    public int getRecLineSpacing() throws JposException {
        verifyEnabled();
        return 1;
    }

    /** {@inheritDoc} */
    public int getRecLinesToPaperCut() throws JposException {
        // The value is zero, which agrees with cutPaper being unsupported and getCapRecPapercut
        // returning false.
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getRecLineWidth() throws JposException {
        // This width is a constant and is not recomputed when setRecLineChars or setRecLineHeight
        // is called.
        verifyEnabled();
        return 400;
    }

    /** {@inheritDoc} */
    public boolean getRecNearEnd() throws JposException {
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public int getRecSidewaysMaxChars() throws JposException {
        // Sideways printing is unsupported (rotatePrint throws), so the sideways limits are zero.
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getRecSidewaysMaxLines() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getRotateSpecial() {
        // setRotateSpecial has an empty body, so this keeps returning 1.
        return 1;
    }

    /** {@inheritDoc} */
    public String getSlpBarCodeRotationList() {
        return "";
    }

    /** {@inheritDoc} */
    public String getSlpBitmapRotationList() {
        return "0";
    }

    /** {@inheritDoc} */
    public int getSlpCartridgeState() throws JposException {
        // The slip cartridge getters follow the journal ones, returning zero after verifyEnabled,
        // with getCapSlpCartridgeSensor also 0.
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getSlpCurrentCartridge() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public boolean getSlpEmpty() throws JposException {
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public boolean getSlpLetterQuality() throws JposException {
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public int getSlpLineChars() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public String getSlpLineCharsList() {
        return "";
    }

    /** {@inheritDoc} */
    public int getSlpLineHeight() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getSlpLinesNearEndToEnd() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getSlpLineSpacing() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getSlpLineWidth() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getSlpMaxLines() throws JposException {
        // There is no slip, so the maximum line count is zero. Callers sizing slip output from
        // this value get zero lines.
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public boolean getSlpNearEnd() throws JposException {
        verifyEnabled();
        return false;
    }

    /** {@inheritDoc} */
    public int getSlpPrintSide() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getSlpSidewaysMaxChars() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public int getSlpSidewaysMaxLines() throws JposException {
        verifyEnabled();
        return 0;
    }

    /** {@inheritDoc} */
    public void markFeed(int argType) throws JposException {
        // This agrees with getCapRecMarkFeed returning 0.
        throw makeNotSupportedException("markFeed");
    }

    /** {@inheritDoc} */
    public void printBarCode(int argStation, String argData, int argSymbology, int argHeight, int argWidth, int argAlignment,
                    int argTextPosition)
        throws JposException {
        // This throws for every station and ignores all the barcode arguments, which agrees with
        // getCapRecBarCode and getCapSlpBarCode returning false.
        throw makeNotSupportedException("printBarCode");
    }

    /** {@inheritDoc} */
    public void printBitmap(int argStation, String argFileName, int argWidth, int argAlignment) throws JposException {
        // This agrees with getCapRecBitmap and getCapSlpBitmap returning false. setBitmap is a
        // no-op, so no bitmap is ever registered for later printing.
        throw makeNotSupportedException("printBitmap");
    }

    /** {@inheritDoc} */
    public void printImmediate(int argStation, String argData) throws JposException {
        // This throws even for the receipt station, so printNormal is the only print call that
        // accepts output.
        throw makeNotSupportedException("printImmediate");
    }

    /** {@inheritDoc} */
    public void printNormal(int argStation, String argData) throws JposException {
        // only the receipt station (2) is supported; its output is discarded
        if (argStation == 2) {
            // verifyEnabled runs only on this branch, so a call for any other station reports
            // not-supported even if the device is not enabled. argData is never read, so any
            // string, empty or null, is accepted.
            verifyEnabled();
        } else {
            // PosPrintErrorStationType.forJposEnum turns the station number into a named type for
            // the message. For example, printNormal(1, text) throws with that type's text for 1
            // rather than the raw number.
            throw makeNotSupportedException("printNormal for station='"
                + PosPrintErrorStationType.forJposEnum(argStation).toString() + "'");
        }
    }

    /** {@inheritDoc} */
    public void printTwoNormal(int argStations, String argData1, String argData2) throws JposException {
        // This throws for every combination of stations, including ones that contain the receipt.
        throw makeNotSupportedException("printTwoNormal");
    }

    /** {@inheritDoc} */
    public void rotatePrint(int argStation, int argRotation) throws JposException {
        // This agrees with the Left90, Right90 and Rotate180 capabilities all returning false for
        // receipt and slip.
        throw makeNotSupportedException("rotatePrint");
    }

    /** {@inheritDoc} */
    public void setAsyncMode(boolean argAsyncMode) {
    }

    /** {@inheritDoc} */
    public void setBitmap(int argBitmapNumber, int argStation, String argFileName, int argWidth, int argAlignment) {
    }

    /** {@inheritDoc} */
    public void setCartridgeNotify(int argNotify) throws JposException {
        // Only the claim is checked and the argument is dropped, so getCartridgeNotify stays 0.
        verifyClaimed();
    }

    /** {@inheritDoc} */
    public void setCharacterSet(int argCharacterSet) throws JposException {
        // argCharacterSet is not compared against getCharacterSetList, so any value passes once
        // verifyClaimed does, and getCharacterSet still returns the fixed number.
        verifyClaimed();
    }

    /** {@inheritDoc} */
    public void setFlagWhenIdle(boolean argFlagWhenIdle) {
    }

    /** {@inheritDoc} */
    public void setJrnCurrentCartridge(int argCartridge) throws JposException {
        // setJrnCurrentCartridge and setRecCurrentCartridge call verifyClaimed, while
        // setSlpCurrentCartridge calls verifyEnabled. The slip setter therefore depends on the
        // enabled state rather than the claim.
        verifyClaimed();
    }

    /** {@inheritDoc} */
    public void setJrnLetterQuality(boolean argJrnLetterQuality) throws JposException {
        // The journal setters require enablement and then discard their value, so the matching
        // getters keep returning false or 0.
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setJrnLineChars(int argJrnLineChars) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setJrnLineHeight(int argJrnLineHeight) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setJrnLineSpacing(int argJrnLineSpacing) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setLogo(int argLocation, String argData) {
    }

    /** {@inheritDoc} */
    public void setMapCharacterSet(boolean argMapCharacterSet) {
    }

    /** {@inheritDoc} */
    public void setMapMode(int argMapMode) {
    }

    /** {@inheritDoc} */
    public void setRecCurrentCartridge(int argCartridge) throws JposException {
        // This setter needs only the claim. getRecCurrentCartridge still returns 0 afterwards.
        verifyClaimed();
    }

    /** {@inheritDoc} */
    public void setRecLetterQuality(boolean argRecLetterQuality) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setRecLineChars(int argRecLineChars) throws JposException {
        // The value is discarded. getRecLineChars stays 40, and getRecLineWidth stays 400.
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setRecLineHeight(int argRecLineHeight) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setRecLineSpacing(int argRecLineSpacing) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setRotateSpecial(int argRotateSpecial) {
    }

    /** {@inheritDoc} */
    public void setSlpCurrentCartridge(int argCartridge) throws JposException {
        // This slip setter checks enablement rather than the claim, unlike the journal and receipt
        // current-cartridge setters.
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setSlpLetterQuality(boolean argRecLetterQuality) throws JposException {
        // The slip setters take parameters named after the receipt, but each one only runs
        // verifyEnabled and discards its value.
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setSlpLineChars(int argRecLineChars) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setSlpLineHeight(int argRecLineHeight) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void setSlpLineSpacing(int argRecLineSpacing) throws JposException {
        verifyEnabled();
    }

    /** {@inheritDoc} */
    public void transactionPrint(int argStation, int argControl) throws JposException {
        // This agrees with getCapTransaction returning false.
        throw makeNotSupportedException("transactionPrint");
    }

    /** {@inheritDoc} */
    public void validateData(int argStation, String argData) throws JposException {
        // This has the same structure as printNormal with the test inverted. Any station other
        // than 2 fails first, with the station name in the message. Station 2 passes once
        // verifyEnabled does, and argData is not inspected, so any string, empty or null,
        // validates.
        if (argStation != 2) {
            throw makeNotSupportedException("validateData for station='"
                + PosPrintErrorStationType.forJposEnum(argStation).toString() + "'");
        } else {
            verifyEnabled();
        }
    }
}
