/*
 * Implements the JavaPOS POSPrinterService114 interface as a proxy that turns each printer method
 * defined here into a request: a command string such as "PrintNormal" or "GetRecEmpty" plus
 * positional fields "Data", "Data2" and so on. Getters choose sendBooleanRequest,
 * sendIntegerRequest or sendStringRequest to match their return type, and actions and setters use
 * sendVoidRequest; all of these helpers are inherited from AbstractProxyService, which also
 * receives the entry and connector at construction. Int and boolean arguments are sent as their
 * decimal or "true"/"false" text, and String arguments are sent unchanged. The two file-based
 * bitmap methods read the image locally and pass its bytes through the inherited serialize.
 * printMemoryBitmap builds its Message by hand so that a null array can leave Data2 unset. The
 * only state held here is a pair of fixed name and description strings that are reported back to
 * the base class.
 */
package dtv.hardware.jposservice.service.posprinter;

import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService114;

/**
 * Holds no printer state of its own. Every call either goes out as a request at the moment it is
 * made or returns a fixed string, so nothing is cached between calls and each getter asks the far
 * side again.
 */
public class PosPrinterProxyService extends AbstractProxyService implements POSPrinterService114 {

    private static final String HARDWARE_NAME = "Xstore Hardware Service PosPrinter Proxy";
    private static final String HARDWARE_DESCRIPTION = "Xstore Hardware Service PosPrinter Proxy";
    /**
     * These instance fields are the values returned by getActualHardwareName and
     * getActualHardwareDescription. Because they are final and set inline, the name and
     * description cannot differ between instances.
     */
    protected final String hardwareName_ = "Xstore Hardware Service PosPrinter Proxy";
    protected final String hardwareDescription_ = "Xstore Hardware Service PosPrinter Proxy";

    /**
     * Keeps nothing locally. argEntry and argConnector go straight to AbstractProxyService, and
     * every request sent later depends on that setup.
     */
    public PosPrinterProxyService(DtvJposEntry argEntry, IHardwareConnector argConnector) {
        super(argEntry, argConnector);
    }

    @Override
    public void beginInsertion(int argTimeout) throws JposException {
        // argTimeout goes as decimal text in Data, so 5000 becomes "5000". A negative value such
        // as JposConst.JPOS_FOREVER (-1) is sent as "-1", and nothing here checks or maps it.
        sendVoidRequest("BeginInsertion", "Data", Integer.toString(argTimeout));
    }

    @Override
    public void beginRemoval(int argTimeout) throws JposException {
        // Uses the same encoding as beginInsertion. The two methods differ only in the command
        // string, so that string alone tells the far side which operation to run.
        sendVoidRequest("BeginRemoval", "Data", Integer.toString(argTimeout));
    }

    @Override
    public void changePrintSide(int argSide) throws JposException {
        // argSide is not checked here. Whatever int the caller passes, including an out-of-range
        // one, is sent as its text.
        sendVoidRequest("ChangePrintSide", "Data", Integer.toString(argSide));

    }

    @Override
    public void clearOutput() throws JposException {
        // A command with no fields: sendVoidRequest gets the name alone, and no Data pairs are
        // built.
        sendVoidRequest("ClearOutput");
    }

    @Override
    public void clearPrintArea() throws JposException {
        sendVoidRequest("ClearPrintArea");
    }

    @Override
    public void cutPaper(int argPercentage) throws JposException {
        // argPercentage is not clamped, so 150 goes out as "150" and -1 as "-1".
        sendVoidRequest("CutPaper", "Data", Integer.toString(argPercentage));
    }

    @Override
    public void drawRuledLine(int argStation, String argPositionList, int argLineDirection, int argLineWidth, int argLineStyle, int argLineColor) throws JposException {
        // The six arguments map in declaration order onto Data through Data6. argPositionList is
        // passed as the caller gave it, with no parsing, and the rest become decimal text. Each
        // name is paired with its value, so reordering a pair would put a value under the wrong
        // field.
        sendVoidRequest("DrawRuledLine",
                "Data", Integer.toString(argStation),
                "Data2", argPositionList,
                "Data3", Integer.toString(argLineDirection),
                "Data4", Integer.toString(argLineWidth),
                "Data5", Integer.toString(argLineStyle),
                "Data6", Integer.toString(argLineColor));
    }

    @Override
    public void endInsertion() throws JposException {
        sendVoidRequest("EndInsertion");
    }

    @Override
    public void endRemoval() throws JposException {
        sendVoidRequest("EndRemoval");
    }

    @Override
    public boolean getAsyncMode() throws JposException {
        // Boolean getters send only the getter's name in Pascal case, with no fields. The value
        // returned is whatever sendBooleanRequest produces from the reply.
        return sendBooleanRequest("GetAsyncMode");
    }

    @Override
    public int getCapCharacterSet() throws JposException {
        // Int getters follow the same pattern through sendIntegerRequest. Only the command string
        // tells the requests apart, so changing it changes which property is fetched.
        return sendIntegerRequest("GetCapCharacterSet");
    }

    @Override
    public boolean getCapConcurrentJrnRec() throws JposException {
        return sendBooleanRequest("GetCapConcurrentJrnRec");
    }

    @Override
    public boolean getCapConcurrentJrnSlp() throws JposException {
        return sendBooleanRequest("GetCapConcurrentJrnSlp");
    }

    @Override
    public boolean getCapConcurrentPageMode() throws JposException {
        return sendBooleanRequest("GetCapConcurrentPageMode");
    }

    @Override
    public boolean getCapConcurrentRecSlp() throws JposException {
        return sendBooleanRequest("GetCapConcurrentRecSlp");
    }

    @Override
    public boolean getCapCoverSensor() throws JposException {
        return sendBooleanRequest("GetCapCoverSensor");
    }

    @Override
    public boolean getCapJrn2Color() throws JposException {
        return sendBooleanRequest("GetCapJrn2Color");
    }

    @Override
    public boolean getCapJrnBold() throws JposException {
        return sendBooleanRequest("GetCapJrnBold");
    }

    @Override
    public int getCapJrnCartridgeSensor() throws JposException {
        // In JavaPOS the cartridge sensor capabilities are bit masks. The int is returned as
        // received from the helper, with no bits split out here.
        return sendIntegerRequest("GetCapJrnCartridgeSensor");
    }

    @Override
    public int getCapJrnColor() throws JposException {
        // Colour capabilities are also JavaPOS bit masks and are returned without interpretation.
        return sendIntegerRequest("GetCapJrnColor");
    }

    @Override
    public boolean getCapJrnDhigh() throws JposException {
        return sendBooleanRequest("GetCapJrnDhigh");
    }

    @Override
    public boolean getCapJrnDwide() throws JposException {
        return sendBooleanRequest("GetCapJrnDwide");
    }

    @Override
    public boolean getCapJrnDwideDhigh() throws JposException {
        return sendBooleanRequest("GetCapJrnDwideDhigh");
    }

    @Override
    public boolean getCapJrnEmptySensor() throws JposException {
        return sendBooleanRequest("GetCapJrnEmptySensor");
    }

    @Override
    public boolean getCapJrnItalic() throws JposException {
        return sendBooleanRequest("GetCapJrnItalic");
    }

    @Override
    public boolean getCapJrnNearEndSensor() throws JposException {
        return sendBooleanRequest("GetCapJrnNearEndSensor");
    }

    @Override
    public boolean getCapJrnPresent() throws JposException {
        return sendBooleanRequest("GetCapJrnPresent");
    }

    @Override
    public boolean getCapJrnUnderline() throws JposException {
        return sendBooleanRequest("GetCapJrnUnderline");
    }

    @Override
    public boolean getCapMapCharacterSet() throws JposException {
        return sendBooleanRequest("GetCapMapCharacterSet");
    }

    @Override
    public boolean getCapRec2Color() throws JposException {
        return sendBooleanRequest("GetCapRec2Color");
    }

    @Override
    public boolean getCapRecBarCode() throws JposException {
        return sendBooleanRequest("GetCapRecBarCode");
    }

    @Override
    public boolean getCapRecBitmap() throws JposException {
        return sendBooleanRequest("GetCapRecBitmap");
    }

    @Override
    public boolean getCapRecBold() throws JposException {
        return sendBooleanRequest("GetCapRecBold");
    }

    @Override
    public int getCapRecCartridgeSensor() throws JposException {
        // The receipt station version of the journal cartridge query above. Only the "Rec" prefix
        // in the command differs.
        return sendIntegerRequest("GetCapRecCartridgeSensor");
    }

    @Override
    public int getCapRecColor() throws JposException {
        return sendIntegerRequest("GetCapRecColor");
    }

    @Override
    public boolean getCapRecDhigh() throws JposException {
        return sendBooleanRequest("GetCapRecDhigh");
    }

    @Override
    public boolean getCapRecDwide() throws JposException {
        return sendBooleanRequest("GetCapRecDwide");
    }

    @Override
    public boolean getCapRecDwideDhigh() throws JposException {
        return sendBooleanRequest("GetCapRecDwideDhigh");
    }

    @Override
    public boolean getCapRecEmptySensor() throws JposException {
        return sendBooleanRequest("GetCapRecEmptySensor");
    }

    @Override
    public boolean getCapRecItalic() throws JposException {
        return sendBooleanRequest("GetCapRecItalic");
    }

    @Override
    public boolean getCapRecLeft90() throws JposException {
        return sendBooleanRequest("GetCapRecLeft90");
    }

    @Override
    public int getCapRecMarkFeed() throws JposException {
        // This JavaPOS capability is a bit mask of supported mark-feed types. markFeed below sends
        // one chosen type from it without checking that it is supported.
        return sendIntegerRequest("GetCapRecMarkFeed");
    }

    @Override
    public boolean getCapRecNearEndSensor() throws JposException {
        return sendBooleanRequest("GetCapRecNearEndSensor");
    }

    @Override
    public boolean getCapRecPageMode() throws JposException {
        return sendBooleanRequest("GetCapRecPageMode");
    }

    @Override
    public boolean getCapRecPapercut() throws JposException {
        return sendBooleanRequest("GetCapRecPapercut");
    }

    @Override
    public boolean getCapRecPresent() throws JposException {
        return sendBooleanRequest("GetCapRecPresent");
    }

    @Override
    public boolean getCapRecRight90() throws JposException {
        return sendBooleanRequest("GetCapRecRight90");
    }

    @Override
    public boolean getCapRecRotate180() throws JposException {
        return sendBooleanRequest("GetCapRecRotate180");
    }

    @Override
    public int getCapRecRuledLine() throws JposException {
        // The value is returned raw. drawRuledLine does not check it before sending a ruled-line
        // request.
        return sendIntegerRequest("GetCapRecRuledLine");
    }

    @Override
    public boolean getCapRecStamp() throws JposException {
        return sendBooleanRequest("GetCapRecStamp");
    }

    @Override
    public boolean getCapRecUnderline() throws JposException {
        return sendBooleanRequest("GetCapRecUnderline");
    }

    @Override
    public boolean getCapSlp2Color() throws JposException {
        return sendBooleanRequest("GetCapSlp2Color");
    }

    @Override
    public boolean getCapSlpBarCode() throws JposException {
        return sendBooleanRequest("GetCapSlpBarCode");
    }

    @Override
    public boolean getCapSlpBitmap() throws JposException {
        return sendBooleanRequest("GetCapSlpBitmap");
    }

    @Override
    public boolean getCapSlpBold() throws JposException {
        return sendBooleanRequest("GetCapSlpBold");
    }

    @Override
    public boolean getCapSlpBothSidesPrint() throws JposException {
        return sendBooleanRequest("GetCapSlpBothSidesPrint");
    }

    @Override
    public int getCapSlpCartridgeSensor() throws JposException {
        // Slip station counterpart of the cartridge sensor queries. The prefixes "Jrn", "Rec" and
        // "Slp" in the command strings select the journal, receipt or slip station.
        return sendIntegerRequest("GetCapSlpCartridgeSensor");
    }

    @Override
    public int getCapSlpColor() throws JposException {
        return sendIntegerRequest("GetCapSlpColor");
    }

    @Override
    public boolean getCapSlpDhigh() throws JposException {
        return sendBooleanRequest("GetCapSlpDhigh");
    }

    @Override
    public boolean getCapSlpDwide() throws JposException {
        return sendBooleanRequest("GetCapSlpDwide");
    }

    @Override
    public boolean getCapSlpDwideDhigh() throws JposException {
        return sendBooleanRequest("GetCapSlpDwideDhigh");
    }

    @Override
    public boolean getCapSlpEmptySensor() throws JposException {
        return sendBooleanRequest("GetCapSlpEmptySensor");
    }

    @Override
    public boolean getCapSlpFullslip() throws JposException {
        return sendBooleanRequest("GetCapSlpFullslip");
    }

    @Override
    public boolean getCapSlpItalic() throws JposException {
        return sendBooleanRequest("GetCapSlpItalic");
    }

    @Override
    public boolean getCapSlpLeft90() throws JposException {
        return sendBooleanRequest("GetCapSlpLeft90");
    }

    @Override
    public boolean getCapSlpNearEndSensor() throws JposException {
        return sendBooleanRequest("GetCapSlpNearEndSensor");
    }

    @Override
    public boolean getCapSlpPageMode() throws JposException {
        return sendBooleanRequest("GetCapSlpPageMode");
    }

    @Override
    public boolean getCapSlpPresent() throws JposException {
        return sendBooleanRequest("GetCapSlpPresent");
    }

    @Override
    public boolean getCapSlpRight90() throws JposException {
        return sendBooleanRequest("GetCapSlpRight90");
    }

    @Override
    public boolean getCapSlpRotate180() throws JposException {
        return sendBooleanRequest("GetCapSlpRotate180");
    }

    @Override
    public int getCapSlpRuledLine() throws JposException {
        return sendIntegerRequest("GetCapSlpRuledLine");
    }

    @Override
    public boolean getCapSlpUnderline() throws JposException {
        return sendBooleanRequest("GetCapSlpUnderline");
    }

    @Override
    public boolean getCapTransaction() throws JposException {
        // A true result in JavaPOS means transactionPrint may be used. Nothing in this class
        // checks the flag before sending such a request.
        return sendBooleanRequest("GetCapTransaction");
    }

    @Override
    public int getCartridgeNotify() throws JposException {
        // This reads the same property that setCartridgeNotify writes. Each call asks the far side
        // again, so a value just set is read back from there rather than from a local cache.
        return sendIntegerRequest("GetCartridgeNotify");
    }

    @Override
    public int getCharacterSet() throws JposException {
        return sendIntegerRequest("GetCharacterSet");
    }

    @Override
    public String getCharacterSetList() throws JposException {
        // String properties go through sendStringRequest. Any list text, here the character set
        // list, is returned without being split into entries in this class.
        return sendStringRequest("GetCharacterSetList");
    }

    @Override
    public boolean getCoverOpen() throws JposException {
        return sendBooleanRequest("GetCoverOpen");
    }

    @Override
    public int getErrorLevel() throws JposException {
        // Error level, station and string describe the most recent error on the far side. Reading
        // them is a separate request each time, so together they are not one atomic snapshot.
        return sendIntegerRequest("GetErrorLevel");
    }

    @Override
    public int getErrorStation() throws JposException {
        return sendIntegerRequest("GetErrorStation");
    }

    @Override
    public String getErrorString() throws JposException {
        // The string comes back from the helper as is. This class adds no local error text.
        return sendStringRequest("GetErrorString");
    }

    @Override
    public boolean getFlagWhenIdle() throws JposException {
        // Read counterpart of setFlagWhenIdle. The boolean round-trips as "true" or "false" text
        // on the way out.
        return sendBooleanRequest("GetFlagWhenIdle");
    }

    @Override
    public String getFontTypefaceList() throws JposException {
        return sendStringRequest("GetFontTypefaceList");
    }

    @Override
    public int getJrnCartridgeState() throws JposException {
        // A JavaPOS state code, returned unchanged. Compare it with getJrnCurrentCartridge, which
        // names the cartridge in use instead of its state.
        return sendIntegerRequest("GetJrnCartridgeState");
    }

    @Override
    public int getJrnCurrentCartridge() throws JposException {
        return sendIntegerRequest("GetJrnCurrentCartridge");
    }

    @Override
    public boolean getJrnEmpty() throws JposException {
        return sendBooleanRequest("GetJrnEmpty");
    }

    @Override
    public boolean getJrnLetterQuality() throws JposException {
        return sendBooleanRequest("GetJrnLetterQuality");
    }

    @Override
    public int getJrnLineChars() throws JposException {
        return sendIntegerRequest("GetJrnLineChars");
    }

    @Override
    public String getJrnLineCharsList() throws JposException {
        // A list of supported line widths, returned as raw text. setJrnLineChars does not check
        // its argument against this list.
        return sendStringRequest("GetJrnLineCharsList");
    }

    @Override
    public int getJrnLineHeight() throws JposException {
        return sendIntegerRequest("GetJrnLineHeight");
    }

    @Override
    public int getJrnLineSpacing() throws JposException {
        return sendIntegerRequest("GetJrnLineSpacing");
    }

    @Override
    public int getJrnLineWidth() throws JposException {
        return sendIntegerRequest("GetJrnLineWidth");
    }

    @Override
    public boolean getJrnNearEnd() throws JposException {
        return sendBooleanRequest("GetJrnNearEnd");
    }

    @Override
    public boolean getMapCharacterSet() throws JposException {
        return sendBooleanRequest("GetMapCharacterSet");
    }

    @Override
    public int getMapMode() throws JposException {
        // Read counterpart of setMapMode. Per JavaPOS, the mode sets the units of the sizes and
        // positions the other methods carry.
        return sendIntegerRequest("GetMapMode");
    }

    @Override
    public int getOutputID() throws JposException {
        // In JavaPOS asynchronous mode, the identifier of the last queued output. It is fetched
        // from the far side, because this proxy keeps no queue of its own.
        return sendIntegerRequest("GetOutputID");
    }

    @Override
    public String getPageModeArea() throws JposException {
        // The page mode area is a string pair in JavaPOS. It is returned whole and not parsed into
        // numbers here.
        return sendStringRequest("GetPageModeArea");
    }

    @Override
    public int getPageModeDescriptor() throws JposException {
        return sendIntegerRequest("GetPageModeDescriptor");
    }

    @Override
    public int getPageModeHorizontalPosition() throws JposException {
        return sendIntegerRequest("GetPageModeHorizontalPosition");
    }

    @Override
    public String getPageModePrintArea() throws JposException {
        // Read counterpart of setPageModePrintArea. It uses the same raw-string transport in both
        // directions.
        return sendStringRequest("GetPageModePrintArea");
    }

    @Override
    public int getPageModePrintDirection() throws JposException {
        return sendIntegerRequest("GetPageModePrintDirection");
    }

    @Override
    public int getPageModeStation() throws JposException {
        return sendIntegerRequest("GetPageModeStation");
    }

    @Override
    public int getPageModeVerticalPosition() throws JposException {
        return sendIntegerRequest("GetPageModeVerticalPosition");
    }

    @Override
    public String getRecBarCodeRotationList() throws JposException {
        return sendStringRequest("GetRecBarCodeRotationList");
    }

    @Override
    public String getRecBitmapRotationList() throws JposException {
        return sendStringRequest("GetRecBitmapRotationList");
    }

    @Override
    public int getRecCartridgeState() throws JposException {
        return sendIntegerRequest("GetRecCartridgeState");
    }

    @Override
    public int getRecCurrentCartridge() throws JposException {
        return sendIntegerRequest("GetRecCurrentCartridge");
    }

    @Override
    public boolean getRecEmpty() throws JposException {
        return sendBooleanRequest("GetRecEmpty");
    }

    @Override
    public boolean getRecLetterQuality() throws JposException {
        return sendBooleanRequest("GetRecLetterQuality");
    }

    @Override
    public int getRecLineChars() throws JposException {
        return sendIntegerRequest("GetRecLineChars");
    }

    @Override
    public String getRecLineCharsList() throws JposException {
        return sendStringRequest("GetRecLineCharsList");
    }

    @Override
    public int getRecLineHeight() throws JposException {
        return sendIntegerRequest("GetRecLineHeight");
    }

    @Override
    public int getRecLineSpacing() throws JposException {
        return sendIntegerRequest("GetRecLineSpacing");
    }

    @Override
    public int getRecLinesToPaperCut() throws JposException {
        // Returns the line count the far side reports. This class derives no feed or cut distance
        // from it.
        return sendIntegerRequest("GetRecLinesToPaperCut");
    }

    @Override
    public int getRecLineWidth() throws JposException {
        return sendIntegerRequest("GetRecLineWidth");
    }

    @Override
    public boolean getRecNearEnd() throws JposException {
        return sendBooleanRequest("GetRecNearEnd");
    }

    @Override
    public int getRecSidewaysMaxChars() throws JposException {
        // The sideways limits describe rotated printing and go with rotatePrint below. Both are
        // fetched on each call and not cached.
        return sendIntegerRequest("GetRecSidewaysMaxChars");
    }

    @Override
    public int getRecSidewaysMaxLines() throws JposException {
        return sendIntegerRequest("GetRecSidewaysMaxLines");
    }

    @Override
    public int getRotateSpecial() throws JposException {
        return sendIntegerRequest("GetRotateSpecial");
    }

    @Override
    public String getSlpBarCodeRotationList() throws JposException {
        return sendStringRequest("GetSlpBarCodeRotationList");
    }

    @Override
    public String getSlpBitmapRotationList() throws JposException {
        return sendStringRequest("GetSlpBitmapRotationList");
    }

    @Override
    public int getSlpCartridgeState() throws JposException {
        return sendIntegerRequest("GetSlpCartridgeState");
    }

    @Override
    public int getSlpCurrentCartridge() throws JposException {
        return sendIntegerRequest("GetSlpCurrentCartridge");
    }

    @Override
    public boolean getSlpEmpty() throws JposException {
        return sendBooleanRequest("GetSlpEmpty");
    }

    @Override
    public boolean getSlpLetterQuality() throws JposException {
        return sendBooleanRequest("GetSlpLetterQuality");
    }

    @Override
    public int getSlpLineChars() throws JposException {
        return sendIntegerRequest("GetSlpLineChars");
    }

    @Override
    public String getSlpLineCharsList() throws JposException {
        return sendStringRequest("GetSlpLineCharsList");
    }

    @Override
    public int getSlpLineHeight() throws JposException {
        return sendIntegerRequest("GetSlpLineHeight");
    }

    @Override
    public int getSlpLinesNearEndToEnd() throws JposException {
        // A slip-only property with no receipt or journal counterpart in this class.
        return sendIntegerRequest("GetSlpLinesNearEndToEnd");
    }

    @Override
    public int getSlpLineSpacing() throws JposException {
        return sendIntegerRequest("GetSlpLineSpacing");
    }

    @Override
    public int getSlpLineWidth() throws JposException {
        return sendIntegerRequest("GetSlpLineWidth");
    }

    @Override
    public int getSlpMaxLines() throws JposException {
        return sendIntegerRequest("GetSlpMaxLines");
    }

    @Override
    public boolean getSlpNearEnd() throws JposException {
        return sendBooleanRequest("GetSlpNearEnd");
    }

    @Override
    public int getSlpPrintSide() throws JposException {
        // Read counterpart of changePrintSide. Only slip printing has a print side here.
        return sendIntegerRequest("GetSlpPrintSide");
    }

    @Override
    public int getSlpSidewaysMaxChars() throws JposException {
        return sendIntegerRequest("GetSlpSidewaysMaxChars");
    }

    @Override
    public int getSlpSidewaysMaxLines() throws JposException {
        return sendIntegerRequest("GetSlpSidewaysMaxLines");
    }

    @Override
    public void markFeed(int argType) throws JposException {
        // argType is sent as text without checking it against getCapRecMarkFeed.
        sendVoidRequest("MarkFeed", "Data", Integer.toString(argType));
    }

    @Override
    public void pageModePrint(int argControl) throws JposException {
        // argControl selects the page mode step in JavaPOS. It is sent as decimal text, so the
        // caller must pass the same constant values the far side uses.
        sendVoidRequest("PageModePrint", "Data", Integer.toString(argControl));

    }

    @Override
    public void printBarCode(int argStation, String argData, int argSymbology, int argHeight, int argWidth, int argAlignment, int argTextPosition) throws JposException {
        // The seven arguments fill Data through Data7 in order. argData, the barcode content, is
        // passed as given with no null or length check here, and the symbology, height and width
        // ints are not validated.
        sendVoidRequest("PrintBarCode",
                "Data", Integer.toString(argStation),
                "Data2", argData,
                "Data3", Integer.toString(argSymbology),
                "Data4", Integer.toString(argHeight),
                "Data5", Integer.toString(argWidth),
                "Data6", Integer.toString(argAlignment),
                "Data7", Integer.toString(argTextPosition));
    }

    @Override
    public void printBitmap(int argStation, String argFileName, int argWidth, int argAlignment) throws JposException {
        // The image is read by this process, so argFileName must name a file readable from this
        // side. The request carries both the name and the file's bytes.
        try {
            // The whole file is loaded into memory before anything is sent. If loading fails with
            // an IOException, the send below is never reached and no request goes out.
            byte[] content = FileUtils.loadFileBytes(new File(argFileName));
            // Fields are station, file name, serialized bytes, width and alignment in that order.
            // The name sits in Data2 and the bytes in Data3 here, while setBitmap shifts both one
            // slot later because its bitmap number takes Data.
            sendVoidRequest("PrintBitmap",
                    "Data", Integer.toString(argStation),
                    "Data2", argFileName,
                    "Data3", serialize(content),
                    "Data4", Integer.toString(argWidth),
                    "Data5", Integer.toString(argAlignment));
        } catch (IOException ex) {
            // An IOException becomes a JposException with JPOS_E_FAILURE, keeping the original
            // message and cause. The caller therefore sees only the exception type the interface
            // declares. JposExceptions from sendVoidRequest are not caught here and pass through
            // unchanged.
            throw new JposException(JposConst.JPOS_E_FAILURE, ex.getMessage(), ex);
        }
    }

    @Override
    public void printImmediate(int argStation, String argData) throws JposException {
        sendVoidRequest("PrintImmediate", "Data", Integer.toString(argStation), "Data2", argData);
    }

    @Override
    public void printMemoryBitmap(int argStation, byte[] argData, int argType, int argWidth, int argAlignment) throws JposException {
        // Builds the Message directly instead of calling sendVoidRequest, so that each field can
        // be set conditionally. The subject comes from the inherited getSubject(), and the station
        // is Data, as in the other methods.
        Message request = MessageBuilder.createMessage(getSubject(), "PrintMemoryBitmap", "Data", Integer.toString(argStation));
        // A null array leaves Data2 unset rather than serializing null. Data3 to Data5 are filled
        // either way, so the request still carries the type, width and alignment.
        if (argData != null) {
            request.setData2(serialize(argData));
        }
        request.setData3(Integer.toString(argType));
        request.setData4(Integer.toString(argWidth));
        // Data5 is set through the generic set(name, value) form with the same "Data5" key used in
        // the sendVoidRequest pairs elsewhere, while Data2 to Data4 use named setters.
        request.set("Data5", Integer.toString(argAlignment));
        // Sending and checking the reply are two explicit steps here. The reply Message goes to
        // the inherited handleResponse with both boolean flags true, and any exception it throws
        // reaches the caller.
        Message response = sendRequest(request);
        handleResponse(response, true, true);
    }

    @Override
    public void printNormal(int argStation, String argData) throws JposException {
        // Station goes in Data as text and the print data goes unchanged in Data2, so any escape
        // sequences embedded in argData pass through untouched.
        sendVoidRequest("PrintNormal", "Data", Integer.toString(argStation), "Data2", argData);
    }

    @Override
    public void printTwoNormal(int argStations, String argData1, String argData2) throws JposException {
        // In JavaPOS, argStations is one int that can combine two stations, and it is sent whole
        // in Data. The two texts follow in Data2 and Data3, in the same order as the parameters.
        sendVoidRequest("PrintTwoNormal", "Data", Integer.toString(argStations), "Data2", argData1, "Data3", argData2);
    }

    @Override
    public void rotatePrint(int argStation, int argRotation) throws JposException {
        // Both ints are sent as text. The rotation value is not checked against the rotation lists
        // or the sideways limits read above.
        sendVoidRequest("RotatePrint", "Data", Integer.toString(argStation), "Data2", Integer.toString(argRotation));
    }

    @Override
    public void setAsyncMode(boolean argAsyncMode) throws JposException {
        // Booleans are sent as Boolean.toString output, so true becomes "true" and false becomes
        // "false".
        sendVoidRequest("SetAsyncMode", "Data", Boolean.toString(argAsyncMode));
    }

    @Override
    public void setBitmap(int argBitmapNumber, int argStation, String argFileName, int argWidth, int argAlignment) throws JposException {
        // Works like printBitmap: the file is read on this side first, and a read failure prevents
        // any request.
        try {
            byte[] content = FileUtils.loadFileBytes(new File(argFileName));
            // argBitmapNumber takes Data, which moves station, file name, content, width and
            // alignment to Data2 through Data6.
            sendVoidRequest("SetBitmap",
                    "Data", Integer.toString(argBitmapNumber),
                    "Data2", Integer.toString(argStation),
                    "Data3", argFileName,
                    "Data4", serialize(content),
                    "Data5", Integer.toString(argWidth),
                    "Data6", Integer.toString(argAlignment));
        } catch (IOException ex) {
            // Wraps an IOException the same way printBitmap does, as JPOS_E_FAILURE with the
            // message and cause kept.
            throw new JposException(JposConst.JPOS_E_FAILURE, ex.getMessage(), ex);
        }
    }

    @Override
    public void setCartridgeNotify(int argNotify) throws JposException {
        sendVoidRequest("SetCartridgeNotify", "Data", Integer.toString(argNotify));
    }

    @Override
    public void setCharacterSet(int argCharacterSet) throws JposException {
        sendVoidRequest("SetCharacterSet", "Data", Integer.toString(argCharacterSet));
    }

    @Override
    public void setFlagWhenIdle(boolean argFlagWhenIdle) throws JposException {
        sendVoidRequest("SetFlagWhenIdle", "Data", Boolean.toString(argFlagWhenIdle));
    }

    @Override
    public void setJrnCurrentCartridge(int argCartridge) throws JposException {
        sendVoidRequest("SetJrnCurrentCartridge", "Data", Integer.toString(argCartridge));
    }

    @Override
    public void setJrnLetterQuality(boolean argJrnLetterQuality) throws JposException {
        sendVoidRequest("SetJrnLetterQuality", "Data", Boolean.toString(argJrnLetterQuality));
    }

    @Override
    public void setJrnLineChars(int argJrnLineChars) throws JposException {
        sendVoidRequest("SetJrnLineChars", "Data", Integer.toString(argJrnLineChars));
    }

    @Override
    public void setJrnLineHeight(int argJrnLineHeight) throws JposException {
        sendVoidRequest("SetJrnLineHeight", "Data", Integer.toString(argJrnLineHeight));

    }

    @Override
    public void setJrnLineSpacing(int argJrnLineSpacing) throws JposException {
        sendVoidRequest("SetJrnLineSpacing", "Data", Integer.toString(argJrnLineSpacing));
    }

    @Override
    public void setLogo(int argLocation, String argData) throws JposException {
        // argLocation becomes text in Data, and the logo data goes unchanged in Data2.
        sendVoidRequest("SetLogo", "Data", Integer.toString(argLocation), "Data2", argData);
    }

    @Override
    public void setMapCharacterSet(boolean argMapCharacterSet) throws JposException {
        sendVoidRequest("SetMapCharacterSet", "Data", Boolean.toString(argMapCharacterSet));
    }

    @Override
    public void setMapMode(int argMapMode) throws JposException {
        sendVoidRequest("SetMapMode", "Data", Integer.toString(argMapMode));
    }

    @Override
    public void setPageModeHorizontalPosition(int argPosition) throws JposException {
        sendVoidRequest("SetPageModeHorizontalPosition", "Data", Integer.toString(argPosition));
    }

    @Override
    public void setPageModePrintArea(String argArea) throws JposException {
        // One of the few setters whose Data is not built by toString. The area string goes out
        // exactly as given, including null, with no format check here.
        sendVoidRequest("SetPageModePrintArea", "Data", argArea);
    }

    @Override
    public void setPageModePrintDirection(int argDirection) throws JposException {
        sendVoidRequest("SetPageModePrintDirection", "Data", Integer.toString(argDirection));
    }

    @Override
    public void setPageModeStation(int argStation) throws JposException {
        // Setting the page mode station only changes the far side. The next getPageModeStation
        // call fetches the value again rather than reading it here.
        sendVoidRequest("SetPageModeStation", "Data", Integer.toString(argStation));
    }

    @Override
    public void setPageModeVerticalPosition(int argPosition) throws JposException {
        sendVoidRequest("SetPageModeVerticalPosition", "Data", Integer.toString(argPosition));
    }

    @Override
    public void setRecCurrentCartridge(int argCartridge) throws JposException {
        sendVoidRequest("SetRecCurrentCartridge", "Data", Integer.toString(argCartridge));
    }

    @Override
    public void setRecLetterQuality(boolean argRecLetterQuality) throws JposException {
        sendVoidRequest("SetRecLetterQuality", "Data", Boolean.toString(argRecLetterQuality));
    }

    @Override
    public void setRecLineChars(int argRecLineChars) throws JposException {
        sendVoidRequest("SetRecLineChars", "Data", Integer.toString(argRecLineChars));
    }

    @Override
    public void setRecLineHeight(int argRecLineHeight) throws JposException {
        sendVoidRequest("SetRecLineHeight", "Data", Integer.toString(argRecLineHeight));
    }

    @Override
    public void setRecLineSpacing(int argRecLineSpacing) throws JposException {
        sendVoidRequest("SetRecLineSpacing", "Data", Integer.toString(argRecLineSpacing));
    }

    @Override
    public void setRotateSpecial(int argRotateSpecial) throws JposException {
        sendVoidRequest("SetRotateSpecial", "Data", Integer.toString(argRotateSpecial));
    }

    @Override
    public void setSlpCurrentCartridge(int argCartridge) throws JposException {
        sendVoidRequest("SetSlpCurrentCartridge", "Data", Integer.toString(argCartridge));
    }

    @Override
    public void setSlpLetterQuality(boolean argRecLetterQuality) throws JposException {
        // Despite the parameter name, the value goes out under the slip command
        // SetSlpLetterQuality. The parameter names are the same for the slip line setters below.
        sendVoidRequest("SetSlpLetterQuality", "Data", Boolean.toString(argRecLetterQuality));
    }

    @Override
    public void setSlpLineChars(int argRecLineChars) throws JposException {
        sendVoidRequest("SetSlpLineChars", "Data", Integer.toString(argRecLineChars));
    }

    @Override
    public void setSlpLineHeight(int argRecLineHeight) throws JposException {
        sendVoidRequest("SetSlpLineHeight", "Data", Integer.toString(argRecLineHeight));
    }

    @Override
    public void setSlpLineSpacing(int argRecLineSpacing) throws JposException {
        sendVoidRequest("SetSlpLineSpacing", "Data", Integer.toString(argRecLineSpacing));
    }

    @Override
    public void transactionPrint(int argStation, int argControl) throws JposException {
        // Station and control are both sent as text. Whether a transaction is open is tracked, if
        // anywhere, on the far side.
        sendVoidRequest("TransactionPrint", "Data", Integer.toString(argStation), "Data2", Integer.toString(argControl));

    }

    @Override
    public void validateData(int argStation, String argData) throws JposException {
        // Sends the same field layout as printNormal: station as text in Data, data unchanged in
        // Data2. Only the command name differs.
        sendVoidRequest("ValidateData", "Data", Integer.toString(argStation), "Data2", argData);
    }

    @Override
    protected String getActualHardwareDescription() {
        // Returns the instance field hardwareDescription_. Because it is final, the base class
        // always gets the same text from every instance.
        return this.hardwareDescription_;
    }

    @Override
    protected String getActualHardwareName() {
        return this.hardwareName_;
    }

    @Override
    protected String getActualServiceDescription() {
        // A fixed literal that is distinct from the hardware name and description. It is not
        // stored in a field.
        return "Oracle POSPrinter Proxy Service";
    }

    @Override
    protected final String getDeviceType() {
        // Declared final, so no subclass can change the "POSPrinter" device type that this proxy
        // reports to the base class.
        return "POSPrinter";
    }

    @Override
    protected void handleMessageImpl(Message argParameters) throws Exception {
        // Only delegates to the base handler, with no printer-specific step added. Any exception
        // from the base handler propagates, as the throws clause allows.
        super.handleMessageImpl(argParameters);
    }
}
