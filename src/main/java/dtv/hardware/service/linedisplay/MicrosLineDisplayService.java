/*
 * Drives a pole display through a native library that is loaded once when the class initializes.
 * Text and clear calls go straight to native functions and then update a LineDisplayModel, which
 * answers the size and cursor queries. The model is created on open and dropped on release, and
 * release also clears the pole. Unlike the serial service, nothing here checks for a claim, and
 * cursor setters touch only the model.
 */
package dtv.hardware.service.linedisplay;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService12;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Line display service backed by the native MicrosDev library.
 */

@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class MicrosLineDisplayService extends AbstractDeviceService
                                      implements LineDisplayService12 {

    private static final Logger LOG = LogManager.getLogger(MicrosLineDisplayService.class);
    /**
     * Created in doOpen and set to null in doRelease. The model-backed getters and setters depend
     * on it existing.
     */
    private LineDisplayModel model_;

    static {
        // Runs once per class load. If the library cannot be found, System.loadLibrary throws and
        // the class cannot be used.
        System.loadLibrary("MicrosDev");
        LOG.debug(() -> "Loaded DLL");
    }

    /**
     * The int results of these native calls are never checked, so a failure inside the library
     * does not raise a JposException.
     */
    private static native int WriteAt(int row, int col, String data);

    private static native int ClearPole();

    private static native int WritePole(String line1, String line2);

    public MicrosLineDisplayService(final DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public void clearDescriptors() {
        // Do nothing because this device does not support this function
    }

    @Override
    public void clearText() throws JposException {
        try {
            LOG.debug(() -> "ClearPole");
            // The model is cleared after the native call returns, whatever status that call
            // reports.
            ClearPole();
            model_.clear();
        } catch (final Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        }
    }

    @Override
    public void createWindow(final int argViewportRow, final int argViewportColumn,
                             final int argViewportHeight, final int argViewportWidth, final int argWindowHeight,
                             final int argWindowWidth)
                                                      throws JposException {
        throw makeNotSupportedException("createWindow");
    }

    @Override
    public void destroyWindow() throws JposException {
        throw makeNotSupportedException("destroyWindow");
    }

    @Override
    public void displayText(final String argData, final int argAttribute) throws JposException {
        LOG.debug(() -> "displayText");
        try {
            // Text containing a line feed is split across the two lines of the pole
            if (argData.indexOf(10) > -1) {
                WritePole(argData.substring(0, argData.indexOf(10)), argData.substring(argData.indexOf(10) + 1));
            } else {
                // Without a line feed the text is written from row 0, column 0. displayTextAt also
                // updates the model at that position, before the model's displayText call below.
                displayTextAt(0, 0, argData, argAttribute);
            }
            model_.displayText(argData);
        } catch (final Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        }
    }

    @Override
    public void displayTextAt(final int argRow, final int argColumn, final String argData, final int argAttribute)
            throws JposException {
        LOG.debug(() -> "displayTextAt");
        try {
            // Writes first, then mirrors the text in the model. A thrown exception leaves the
            // model unchanged.
            WriteAt(argRow, argColumn, argData);
            model_.displayTextAt(argRow, argColumn, argData);
        } catch (final Exception e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        }
    }

    @Override
    public int getCapBlink() {
        return 0;
    }

    @Override
    public boolean getCapBrightness() {
        // Reported as false even though setDeviceBrightness sends commands.
        return false;
    }

    @Override
    public int getCapCharacterSet() {
        return 997;
    }

    @Override
    public boolean getCapDescriptors() {
        return false;
    }

    @Override
    public boolean getCapHMarquee() {
        return false;
    }

    @Override
    public boolean getCapICharWait() {
        return false;
    }

    @Override
    public boolean getCapVMarquee() {
        return false;
    }

    @Override
    public int getCharacterSet() {
        return 997;
    }

    @Override
    public String getCharacterSetList() {
        return "997";
    }

    @Override
    public int getColumns() {
        return model_.getColumnCount();
    }

    @Override
    public int getCurrentWindow() {
        return 0;
    }

    @Override
    public int getCursorColumn() {
        return model_.getCursorColumn();
    }

    @Override
    public int getCursorRow() {
        return model_.getCursorRow();
    }

    @Override
    public boolean getCursorUpdate() {
        return false;
    }

    @Override
    public int getDeviceBrightness() {
        // Always reports 0, because brightness is not stored.
        return 0;
    }

    @Override
    public int getDeviceColumns() {
        return model_.getColumnCount();
    }

    @Override
    public int getDeviceDescriptors() {
        return 0;
    }

    @Override
    public int getDeviceRows() {
        return model_.getRowCount();
    }

    @Override
    public int getDeviceServiceVersion() {
        return 1002000;
    }

    @Override
    public int getDeviceWindows() {
        return 0;
    }

    @Override
    public int getInterCharacterWait() {
        return 0;
    }

    @Override
    public int getMarqueeFormat() {
        return 0;
    }

    @Override
    public int getMarqueeRepeatWait() {
        return 0;
    }

    @Override
    public int getMarqueeType() {
        return 0;
    }

    @Override
    public int getMarqueeUnitWait() {
        return 0;
    }

    @Override
    public int getRows() {
        return getDeviceRows();
    }

    @Override
    public void refreshWindow(final int argWindow) throws JposException {
        throw makeNotSupportedException("refreshWindow");
    }

    @Override
    public void scrollText(final int direction, final int units) throws JposException {
        throw makeNotSupportedException("scrollText");
    }

    @Override
    public void setCharacterSet(final int characterSet) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setCurrentWindow(final int argCurrentWindow) throws JposException {
        if (argCurrentWindow != 0) {
            throw makeNotSupportedException("setCurrentWindow to anything except 0");
        }
    }

    @Override
    public void setCursorColumn(final int argCursorColumn) throws JposException {
        try {
            // Only the model's cursor changes. No command goes to the pole, so the next
            // displayTextAt still uses its own explicit row and column.
            model_.setCursorColumn(argCursorColumn);
        } catch (final Exception e) {
            throw makeFailedException(e);
        }
    }

    @Override
    public void setCursorRow(final int argCursorRow) {
        // Like setCursorColumn, this changes only the model's cursor.
        model_.setCursorRow(argCursorRow);
    }

    @Override
    public void setCursorUpdate(final boolean argCursorUpdate) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setDescriptor(final int descriptor, final int attribute) throws JposException {
        throw makeNotSupportedException("setDescriptor");
    }

    /**
     * Sends the brightness command nearest to the given percentage to the pole display.
     *
     * @param argDeviceBrightness the requested brightness
     */
    @Override
    public void setDeviceBrightness(final int argDeviceBrightness) {
        String t;
        // Picks one of four commands by the thresholds 70, 50 and 30. For example, 60 picks the
        // second branch and exactly 70 also falls there. Any value is accepted, with no range
        // check.
        if (argDeviceBrightness > 70) {
            t = "";
        } else if (argDeviceBrightness > 50) {
            t = "";
        } else if (argDeviceBrightness > 30) {
            t = "";
        } else {
            t = "";
        }
        // The command is written at row 0, column 0 and bypasses the model, so the model's
        // contents are not affected.
        WriteAt(0, 0, "" + t);
    }

    @Override
    public void setInterCharacterWait(final int argInterCharacterWait) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setMarqueeFormat(final int argMarqueeFormat) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setMarqueeRepeatWait(final int argMarqueeRepeatWait) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setMarqueeType(final int argMarqueeType) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setMarqueeUnitWait(final int argMarqueeUnitWait) {
        // Do nothing because this device does not support this function
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doOpen(final String argLogicalDeviceName, final EventCallbacks argEventCallbacks) {
        // Defaults to 2 rows by 40 columns. Wrapping past the end can be turned off through the
        // "wrapPastEnd" property.
        final int rows = getProp("rows", 2);
        final int columns = getProp("columns", 40);
        final boolean wrapPastEnd = getProp("wrapPastEnd", true);
        model_ = new LineDisplayModel(rows, columns, wrapPastEnd);
    }

    @Override
    protected void doRelease() {
        // Blanks the pole before dropping the model, so the display does not keep stale text after
        // release.
        ClearPole();
        model_ = null;
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Micros LineDisplay";
    }

    @Override
    protected String getActualHardwareName() {
        return "Micros LineDisplay";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Micros LineDisplay";
    }

    @Override
    protected String getDeviceType() {
        return "LineDisplay";
    }
}
