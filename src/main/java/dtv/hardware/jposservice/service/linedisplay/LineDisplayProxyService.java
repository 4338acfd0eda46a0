/*
 * Exposes a JPOS line display as request messages whose command name is always the interface
 * method name with its first letter capitalised. Most methods pass that name to request helpers
 * inherited from AbstractProxyService, with arguments turned into strings under the keys Data,
 * Data2 and onward, and getters return the typed value those helpers yield. The two methods with
 * array out-parameters, defineGlyph and readCharacterAtCursor, build the message themselves and
 * serialize the caller's array into it. After the response is handled, they copy the returned
 * array back into that same caller array. The constructor only forwards the entry and connector,
 * and the four protected overrides at the end supply fixed device and description strings.
 */
package dtv.hardware.jposservice.service.linedisplay;

import dtv.hardware.jposservice.connection.IMessageListener;
import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.LineDisplayService114;

/**
 * The LineDisplayProxyService is a proxy implementation for the JPOS
 * {@link LineDisplayService114}. All interface methods map directly to request
 * messages sent through the hardware connector.
 * 
 * @see LineDisplayService114
 */
public class LineDisplayProxyService extends AbstractProxyService
        implements LineDisplayService114, IMessageListener {

    /** The Constant HARDWARE_NAME. */
    private static final String HARDWARE_NAME =
            "Xstore Hardware Service LineDisplay Proxy";

    /** The Constant HARDWARE_DESCRIPTION. */
    private static final String HARDWARE_DESCRIPTION =
            "Xstore Hardware Service LineDisplay Proxy";

    /** The hardware name. */
    protected final String hardwareName_ = "Xstore Hardware Service LineDisplay Proxy";

    /** The hardware description. */
    protected final String hardwareDescription_ =
            "Xstore Hardware Service LineDisplay Proxy";

    /**
     * Creates a new LineDisplayProxyService object.
     * 
     * @param argEntry the jpos entry
     * @param argConnector the hardware connector
     */
    public LineDisplayProxyService(DtvJposEntry argEntry,
            IHardwareConnector argConnector) {
        super(argEntry, argConnector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearDescriptors() throws JposException {
        sendVoidRequest("ClearDescriptors");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearText() throws JposException {
        sendVoidRequest("ClearText");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createWindow(int viewportRow, int viewportColumn,
            int viewportHeight, int viewportWidth, int windowHeight,
            int windowWidth) throws JposException {
        // The six ints become Data through Data6 in parameter order, viewport before window. For
        // example, viewport row 0, column 0, height 2, width 20 and a 2 by 40 window send Data=0,
        // Data2=0, Data3=2, Data4=20, Data5=2, Data6=40.
        sendVoidRequest("CreateWindow",
                "Data", Integer.toString(viewportRow),
                "Data2", Integer.toString(viewportColumn),
                "Data3", Integer.toString(viewportHeight),
                "Data4", Integer.toString(viewportWidth),
                "Data5", Integer.toString(windowHeight),
                "Data6", Integer.toString(windowWidth));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void defineGlyph(int glyphCode, byte[] glyph) throws JposException {
        // Built by hand rather than through sendVoidRequest because the glyph array is serialized
        // into the request and the reply's copy is written back into it.
        Message request = MessageBuilder.createMessage(getSubject(),
                "DefineGlyph");
        // The glyph code is always sent, as decimal text in the first data slot.
        request.setData1(Integer.toString(glyphCode));
        // A null glyph array leaves the second data slot unset, and the copy-back below is skipped
        // for it as well.
        if (glyph != null) {
            request.setData2(serialize(glyph));
        }
        // The response is kept rather than discarded because its second data slot may carry the
        // glyph array returned by the other side.
        Message response = sendRequest(request);
        // The response is handled before any copy-back, so if this call throws, the caller's array
        // is left exactly as it was passed in.
        handleResponse(response, true, false);
        // Copy-back needs both a caller array and a returned payload; when the reply has no
        // payload, the caller's bytes stay as they were sent.
        if (glyph != null && response.getData2() != null) {
            // The payload is deserialized and cast to byte[]; any other object type makes the cast
            // throw ClassCastException, which is not a JposException.
            byte[] deserializeGlyph = (byte[]) deserialize(response.getData2());
            // Only the overlap of the two lengths is copied, so neither array is overrun. With an
            // 8-byte glyph and a 10-byte reply, all 8 bytes are replaced; a 4-byte reply replaces
            // bytes 0 to 3 and keeps bytes 4 to 7. The caller's array object is reused, which is
            // how the result reaches the caller.
            System.arraycopy(deserializeGlyph, 0, glyph, 0,
                    Math.min(deserializeGlyph.length, glyph.length));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroyWindow() throws JposException {
        sendVoidRequest("DestroyWindow");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void displayBitmap(String fileName, int width, int alignmentX,
            int alignmentY) throws JposException {
        // The file name is handed to the helper as is, unlike the int arguments, which become
        // decimal text in Data2 through Data4.
        sendVoidRequest("DisplayBitmap",
                "Data", fileName,
                "Data2", Integer.toString(width),
                "Data3", Integer.toString(alignmentX),
                "Data4", Integer.toString(alignmentY));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void displayText(String data, int attribute) throws JposException {
        // The text is sent unchanged in Data and the attribute as decimal text in Data2; for
        // example, ("TOTAL", 0) sends Data=TOTAL, Data2=0.
        sendVoidRequest("DisplayText",
                "Data", data,
                "Data2", Integer.toString(attribute));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void displayTextAt(int row, int column, String data, int attribute)
            throws JposException {
        // Row and column come first here, so the text moves to Data3, whereas displayText puts it
        // in Data.
        sendVoidRequest("DisplayTextAt",
                "Data", Integer.toString(row),
                "Data2", Integer.toString(column),
                "Data3", data,
                "Data4", Integer.toString(attribute));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBlinkRate() throws JposException {
        // This class keeps no copy of any property value, so each getter call goes through the
        // request helper again.
        return sendIntegerRequest("GetBlinkRate");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapBitmap() throws JposException {
        // Boolean capabilities go through the boolean helper, int ones through the integer helper;
        // the helper choice must match the interface return type.
        return sendBooleanRequest("GetCapBitmap");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCapBlink() throws JposException {
        return sendIntegerRequest("GetCapBlink");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapBlinkRate() throws JposException {
        return sendBooleanRequest("GetCapBlinkRate");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapBrightness() throws JposException {
        return sendBooleanRequest("GetCapBrightness");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCapCharacterSet() throws JposException {
        return sendIntegerRequest("GetCapCharacterSet");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCapCursorType() throws JposException {
        return sendIntegerRequest("GetCapCursorType");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapCustomGlyph() throws JposException {
        return sendBooleanRequest("GetCapCustomGlyph");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapDescriptors() throws JposException {
        return sendBooleanRequest("GetCapDescriptors");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapHMarquee() throws JposException {
        return sendBooleanRequest("GetCapHMarquee");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapICharWait() throws JposException {
        return sendBooleanRequest("GetCapICharWait");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapMapCharacterSet() throws JposException {
        return sendBooleanRequest("GetCapMapCharacterSet");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCapReadBack() throws JposException {
        return sendIntegerRequest("GetCapReadBack");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCapReverse() throws JposException {
        return sendIntegerRequest("GetCapReverse");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapScreenMode() throws JposException {
        return sendBooleanRequest("GetCapScreenMode");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapVMarquee() throws JposException {
        return sendBooleanRequest("GetCapVMarquee");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCharacterSet() throws JposException {
        return sendIntegerRequest("GetCharacterSet");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCharacterSetList() throws JposException {
        // List-valued properties come back through the string helper as a single string, with no
        // splitting done here.
        return sendStringRequest("GetCharacterSetList");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumns() throws JposException {
        return sendIntegerRequest("GetColumns");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurrentWindow() throws JposException {
        return sendIntegerRequest("GetCurrentWindow");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCursorColumn() throws JposException {
        return sendIntegerRequest("GetCursorColumn");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCursorRow() throws JposException {
        return sendIntegerRequest("GetCursorRow");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCursorType() throws JposException {
        return sendIntegerRequest("GetCursorType");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCursorUpdate() throws JposException {
        return sendBooleanRequest("GetCursorUpdate");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCustomGlyphList() throws JposException {
        return sendStringRequest("GetCustomGlyphList");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDeviceBrightness() throws JposException {
        return sendIntegerRequest("GetDeviceBrightness");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDeviceColumns() throws JposException {
        return sendIntegerRequest("GetDeviceColumns");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDeviceDescriptors() throws JposException {
        return sendIntegerRequest("GetDeviceDescriptors");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDeviceRows() throws JposException {
        return sendIntegerRequest("GetDeviceRows");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDeviceWindows() throws JposException {
        return sendIntegerRequest("GetDeviceWindows");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getGlyphHeight() throws JposException {
        return sendIntegerRequest("GetGlyphHeight");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getGlyphWidth() throws JposException {
        return sendIntegerRequest("GetGlyphWidth");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInterCharacterWait() throws JposException {
        return sendIntegerRequest("GetInterCharacterWait");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getMapCharacterSet() throws JposException {
        return sendBooleanRequest("GetMapCharacterSet");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMarqueeFormat() throws JposException {
        return sendIntegerRequest("GetMarqueeFormat");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMarqueeRepeatWait() throws JposException {
        return sendIntegerRequest("GetMarqueeRepeatWait");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMarqueeType() throws JposException {
        return sendIntegerRequest("GetMarqueeType");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMarqueeUnitWait() throws JposException {
        return sendIntegerRequest("GetMarqueeUnitWait");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaximumX() throws JposException {
        return sendIntegerRequest("GetMaximumX");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaximumY() throws JposException {
        return sendIntegerRequest("GetMaximumY");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRows() throws JposException {
        return sendIntegerRequest("GetRows");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getScreenMode() throws JposException {
        return sendIntegerRequest("GetScreenMode");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScreenModeList() throws JposException {
        return sendStringRequest("GetScreenModeList");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readCharacterAtCursor(int[] aChar) throws JposException {
        // Same in-out scheme as defineGlyph, but the int array uses the first data slot both ways,
        // since this request has no other argument.
        Message request = MessageBuilder.createMessage(getSubject(),
                "ReadCharacterAtCursor");
        // With a null array, nothing is serialized into the request and nothing is copied back
        // afterwards.
        if (aChar != null) {
            request.setData1(serialize(aChar));
        }
        Message response = sendRequest(request);
        // The response is handled before the copy, so aChar keeps its original contents if
        // handleResponse throws.
        handleResponse(response, true, false);
        if (aChar != null && response.getData1() != null) {
            int[] deserializeAChar = (int[]) deserialize(response.getData1());
            // Copies the overlap of lengths: a one-element aChar and a one-element reply overwrite
            // aChar[0], and a longer reply is cut to aChar's length.
            System.arraycopy(deserializeAChar, 0, aChar, 0,
                    Math.min(deserializeAChar.length, aChar.length));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshWindow(int window) throws JposException {
        sendVoidRequest("RefreshWindow",
                "Data", Integer.toString(window));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scrollText(int direction, int units) throws JposException {
        // Direction then units, both as decimal text in Data and Data2.
        sendVoidRequest("ScrollText",
                "Data", Integer.toString(direction),
                "Data2", Integer.toString(units));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBitmap(int bitmapNumber, String fileName, int width,
            int alignmentX, int alignmentY) throws JposException {
        // The bitmap number comes first, so the file name, width and alignments sit one slot later
        // than in displayBitmap, in Data2 through Data5.
        sendVoidRequest("SetBitmap",
                "Data", Integer.toString(bitmapNumber),
                "Data2", fileName,
                "Data3", Integer.toString(width),
                "Data4", Integer.toString(alignmentX),
                "Data5", Integer.toString(alignmentY));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBlinkRate(int blinkRate) throws JposException {
        sendVoidRequest("SetBlinkRate",
                "Data", Integer.toString(blinkRate));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCharacterSet(int characterSet) throws JposException {
        sendVoidRequest("SetCharacterSet",
                "Data", Integer.toString(characterSet));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrentWindow(int currentWindow) throws JposException {
        sendVoidRequest("SetCurrentWindow",
                "Data", Integer.toString(currentWindow));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCursorColumn(int cursorColumn) throws JposException {
        sendVoidRequest("SetCursorColumn",
                "Data", Integer.toString(cursorColumn));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCursorRow(int cursorRow) throws JposException {
        sendVoidRequest("SetCursorRow",
                "Data", Integer.toString(cursorRow));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCursorType(int cursorType) throws JposException {
        sendVoidRequest("SetCursorType",
                "Data", Integer.toString(cursorType));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCursorUpdate(boolean cursorUpdate) throws JposException {
        // Booleans are sent as the text true or false produced by Boolean.toString, the same
        // encoding setMapCharacterSet uses.
        sendVoidRequest("SetCursorUpdate",
                "Data", Boolean.toString(cursorUpdate));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDescriptor(int descriptor, int attribute)
            throws JposException {
        sendVoidRequest("SetDescriptor",
                "Data", Integer.toString(descriptor),
                "Data2", Integer.toString(attribute));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDeviceBrightness(int deviceBrightness) throws JposException {
        sendVoidRequest("SetDeviceBrightness",
                "Data", Integer.toString(deviceBrightness));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInterCharacterWait(int interCharacterWait)
            throws JposException {
        sendVoidRequest("SetInterCharacterWait",
                "Data", Integer.toString(interCharacterWait));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMapCharacterSet(boolean mapCharacterSet)
            throws JposException {
        sendVoidRequest("SetMapCharacterSet",
                "Data", Boolean.toString(mapCharacterSet));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMarqueeFormat(int marqueeFormat) throws JposException {
        sendVoidRequest("SetMarqueeFormat",
                "Data", Integer.toString(marqueeFormat));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMarqueeRepeatWait(int marqueeRepeatWait)
            throws JposException {
        sendVoidRequest("SetMarqueeRepeatWait",
                "Data", Integer.toString(marqueeRepeatWait));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMarqueeType(int marqueeType) throws JposException {
        sendVoidRequest("SetMarqueeType",
                "Data", Integer.toString(marqueeType));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {
        sendVoidRequest("SetMarqueeUnitWait",
                "Data", Integer.toString(marqueeUnitWait));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setScreenMode(int screenMode) throws JposException {
        sendVoidRequest("SetScreenMode",
                "Data", Integer.toString(screenMode));
    }

    /**
     * Declared final, unlike the other three overrides, so a subclass cannot change the device
     * type; the value is CustomerDisplay, not LineDisplay.
     */
    @Override
    protected final String getDeviceType() {
        return "CustomerDisplay";
    }

    @Override
    protected String getActualHardwareDescription() {
        // Returns the same text as getActualHardwareName, since both constants hold identical
        // strings.
        return HARDWARE_DESCRIPTION;
    }

    @Override
    protected String getActualHardwareName() {
        // Uses the static constant, not the protected instance field of the same text.
        return HARDWARE_NAME;
    }

    @Override
    protected String getActualServiceDescription() {
        // Fixed service description, distinct from the hardware name and description strings.
        return "Examplecorp LineDisplay Proxy Service";
    }

}
