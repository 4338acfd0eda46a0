/*
 * Implements a JPOS line display whose text lives in an in-memory model and is drawn by a Swing
 * panel placed on a shared service frame. The order of calls matters: doOpen builds the model from
 * the entry's properties, doClaim builds the panel around that model and adds it to the frame, and
 * doRelease takes the panel off again. Text writes go through the model and then copy the model's
 * whole text into the frame title. Blink, brightness, marquee, descriptor and character-wait
 * settings are reported as absent and their setters do nothing, while window, scroll and
 * descriptor operations throw not-supported exceptions.
 */
package dtv.hardware.service.linedisplay;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.JposServiceFrame;
import dtv.util.StringUtils;

import java.awt.Color;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService12;

import org.apache.log4j.Logger;

/**
 * Line display service that shows its text in a Swing panel.
 */
public class SwingLineDisplayService
    extends AbstractDeviceService
    implements LineDisplayService12 {

    /**
     * Used only to trace entry to and exit from doClaim.
     */
    private static final Logger logger_ = Logger.getLogger(SwingLineDisplayService.class);

    /**
     * Created in doOpen and kept across claim and release; it holds the text and cursor, and the
     * panel draws from this same object, so every getter and text method that reaches it needs the
     * service to be open.
     */
    private LineDisplayModel model_;
    /**
     * Set in doClaim and cleared in doRelease; setTitle reads it, so text can only be written
     * while the device is claimed.
     */
    private JposServiceFrame view_;
    /**
     * A new panel is built on each claim, wrapping the current model_ with the configured colours.
     */
    private LineDisplayPanel panel_;

    /**
     * Constructor for SwingLineDisplayService.
     *
     * @param argEntry
     */
    public SwingLineDisplayService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.BaseService#getDeviceServiceVersion()
     */
    @Override
    public int getDeviceServiceVersion() {
        return 1002000;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#clearDescriptors()
     */
    @Override
    public void clearDescriptors() {
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#clearText()
     */
    @Override
    public void clearText() throws JposException {
        // Writes a full row of spaces to every row, starting at column 0, so the whole display is
        // blanked whatever its configured size.
        String blanks = StringUtils.fill(' ', model_.getColumnCount());
        for (int row = 0; row < model_.getRowCount(); row++ ) {
            // Goes through displayTextAt so each row also updates the title and has its failures
            // wrapped; with the default 2 by 40 size this makes two calls, each writing 40 spaces
            // at column 0.
            displayTextAt(row, 0, blanks, 0);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#createWindow(int, int, int, int, int, int)
     */
    @Override
    public void createWindow(
        int argViewportRow,
        int argViewportColumn,
        int argViewportHeight,
        int argViewportWidth,
        int argWindowHeight,
        int argWindowWidth) throws JposException {
        throw makeNotSupportedException("createWindow");
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#destroyWindow()
     */
    @Override
    public void destroyWindow() throws JposException {
        throw makeNotSupportedException("destroyWindow");
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#displayText(java.lang.String, int)
     */
    @Override
    public void displayText(String argData, int argAttribute) throws JposException {
        try {
            // The attribute is ignored, and the model decides where the text lands, starting from
            // its own cursor.
            model_.displayText(argData);
            // Runs after the model update so the title shows the new text; if the device is not
            // claimed, this line fails and the failure is reported as below.
            setTitle();
        }
        catch (Exception ex) {
            // Any exception, checked or runtime, from the model or the title update becomes a
            // JPOS_E_FAILURE carrying the original as its cause.
            throw new JposException(JposConst.JPOS_E_FAILURE, ex.toString(), ex);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#displayTextAt(int, int, java.lang.String, int)
     */
    @Override
    public void displayTextAt(int argRow, int argColumn, String argData, int argAttribute)
        throws
            JposException {
        try {
            // Row and column go to the model unchanged, and the attribute is dropped as in
            // displayText.
            model_.displayTextAt(argRow, argColumn, argData);
            setTitle();
        }
        catch (Exception ex) {
            throw new JposException(JposConst.JPOS_E_FAILURE, ex.toString(), ex);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getCapBlink()
     */
    @Override
    public int getCapBlink() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCapBrightness()
     */
    @Override
    public boolean getCapBrightness() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCapCharacterSet()
     */
    @Override
    public int getCapCharacterSet() {
        // Kept equal to getCharacterSet and getCharacterSetList, so callers see one supported set
        // that is also the current one.
        return 997;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getCapDescriptors()
     */
    @Override
    public boolean getCapDescriptors() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCapHMarquee()
     */
    @Override
    public boolean getCapHMarquee() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getCapICharWait()
     */
    @Override
    public boolean getCapICharWait() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCapVMarquee()
     */
    @Override
    public boolean getCapVMarquee() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCharacterSet()
     */
    @Override
    public int getCharacterSet() {
        return 997;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCharacterSetList()
     */
    @Override
    public String getCharacterSetList() {
        // The list holds only the single value the capability reports, and setCharacterSet ignores
        // any change.
        return "997";
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getColumns()
     */
    @Override
    public int getColumns() {
        // There are no windows, so the visible column count is the model's full width, the same
        // value getDeviceColumns returns.
        return model_.getColumnCount();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getCurrentWindow()
     */
    @Override
    public int getCurrentWindow() {
        // Only window 0 ever exists; setCurrentWindow rejects any other number.
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCursorColumn()
     */
    @Override
    public int getCursorColumn() {
        // The cursor is tracked by the model, which moves it as text is written.
        return model_.getCursorColumn();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCursorRow()
     */
    @Override
    public int getCursorRow() {
        return model_.getCursorRow();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getCursorUpdate()
     */
    @Override
    public boolean getCursorUpdate() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getDeviceBrightness()
     */
    @Override
    public int getDeviceBrightness() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getDeviceColumns()
     */
    @Override
    public int getDeviceColumns() {
        return model_.getColumnCount();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getDeviceDescriptors()
     */
    @Override
    public int getDeviceDescriptors() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getDeviceRows()
     */
    @Override
    public int getDeviceRows() {
        // Comes straight from the rows value the model was built with in doOpen (default 2).
        return model_.getRowCount();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getDeviceWindows()
     */
    @Override
    public int getDeviceWindows() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getInterCharacterWait()
     */
    @Override
    public int getInterCharacterWait() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getMarqueeFormat()
     */
    @Override
    public int getMarqueeFormat() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getMarqueeRepeatWait()
     */
    @Override
    public int getMarqueeRepeatWait() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getMarqueeType()
     */
    @Override
    public int getMarqueeType() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#getMarqueeUnitWait()
     */
    @Override
    public int getMarqueeUnitWait() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#getRows()
     */
    @Override
    public int getRows() {
        // Same as the device rows because the whole device acts as one window.
        return getDeviceRows();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#refreshWindow(int)
     */
    @Override
    public void refreshWindow(int argWindow) throws JposException {
        throw makeNotSupportedException("refreshWindow");
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#scrollText(int, int)
     */
    @Override
    public void scrollText(int direction, int units) throws JposException {
        throw makeNotSupportedException("scrollText");
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#setCharacterSet(int)
     */
    @Override
    public void setCharacterSet(int characterSet) {
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#setCurrentWindow(int)
     */
    @Override
    public void setCurrentWindow(int argCurrentWindow) throws JposException {
        // Selecting window 0 is accepted as a no-op so callers that pick the default window still
        // work.
        if (argCurrentWindow != 0) {
            throw makeNotSupportedException("setCurrentWindow to anything except 0");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#setCursorColumn(int)
     */
    @Override
    public void setCursorColumn(int argCursorColumn) throws JposException {
        try {
            // Anything the model throws for this column is wrapped by makeFailedException.
            model_.setCursorColumn(argCursorColumn);
        }
        catch (Exception ex) {
            throw makeFailedException(ex);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#setCursorRow(int)
     */
    @Override
    public void setCursorRow(int argCursorRow) {
        // Unlike setCursorColumn, this has no wrapping, so an exception from the model reaches the
        // caller unchanged.
        model_.setCursorRow(argCursorRow);
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService12#setCursorUpdate(boolean)
     */
    @Override
    public void setCursorUpdate(boolean argCursorUpdate) {
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#setDescriptor(int, int)
     */
    @Override
    public void setDescriptor(int descriptor, int attribute) throws JposException {
        throw makeNotSupportedException("setDescriptor");
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#setDeviceBrightness(int)
     */
    @Override
    public void setDeviceBrightness(int argDeviceBrightness) {
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#setInterCharacterWait(int)
     */
    @Override
    public void setInterCharacterWait(int argInterCharacterWait) {
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#setMarqueeFormat(int)
     */
    @Override
    public void setMarqueeFormat(int argMarqueeFormat) {
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#setMarqueeRepeatWait(int)
     */
    @Override
    public void setMarqueeRepeatWait(int argMarqueeRepeatWait) {
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#setMarqueeType(int)
     */
    @Override
    public void setMarqueeType(int argMarqueeType) {
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.LineDisplayService14#setMarqueeUnitWait(int)
     */
    @Override
    public void setMarqueeUnitWait(int argMarqueeUnitWait) {
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.service.AbstractDeviceService#doClaim(int)
     */
    @Override
    protected void doClaim(int argTimeout) {
        logger_.debug("entering claimed");
        // Colours are read from the entry's properties on every claim, so changed values take
        // effect at the next claim; the given integers are used only when a property is absent.
        int backgroundInt = getProp("backgroundColor", Integer.valueOf(-16773120)).intValue();
        int onInt = getProp("pixelOnColor", Integer.valueOf(-16726528)).intValue();
        int offInt = getProp("pixelOffColor", Integer.valueOf(-16766208)).intValue();

        // The true flag makes Color take the alpha from the top 8 bits of the int, not forcing the
        // colour opaque.
        Color backgroundColor = new Color(backgroundInt, true);
        Color pixelOnColor = new Color(onInt, true);
        Color pixelOffColor = new Color(offInt, true);

        // The panel keeps the same model_ the service writes to, so text written after the claim
        // shows in the panel without being passed on again.
        panel_ = new LineDisplayPanel(model_, backgroundColor, pixelOnColor, pixelOffColor);

        // The frame comes from getInstance, not from this service, which is why release removes
        // only this panel and does not dispose the frame.
        view_ = JposServiceFrame.getInstance();
        view_.addComponent(panel_);
        logger_.debug("exiting claimed");
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.service.AbstractDeviceService#doOpen(java.lang.String,
     * jpos.services.EventCallbacks)
     */
    @Override
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks) {
        // A missing rows or columns property gives a 2-row, 40-column display.
        int rows = getProp("rows", Integer.valueOf(2)).intValue();
        int columns = getProp("columns", Integer.valueOf(40)).intValue();
        // Both flags default to true when absent and are handed to the model unchanged.
        boolean wrapPastEnd = getProp("wrapPastEnd", Boolean.valueOf(true)).booleanValue();
        boolean delayNotifications = getProp("delayNotifications", Boolean.valueOf(true)).booleanValue();

        // Built at open and not at claim, so the size and cursor getters work before the device is
        // claimed.
        model_ = new EventedLineDisplayModel(rows, columns, wrapPastEnd, delayNotifications);

    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.service.AbstractDeviceService#doRelease()
     */
    @Override
    protected void doRelease() {
        // The panel is taken off the shared frame but panel_ is kept. model_ is kept as well, so
        // the device can be claimed again while it is still open.
        view_.removeComponent(panel_);
        // Once this is null, displayText and displayTextAt fail in setTitle until a new claim sets
        // it again.
        view_ = null;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.service.AbstractDeviceService#getActualHardwareDescription()
     */
    @Override
    protected String getActualHardwareDescription() {
        return "MICROS Retail Swing LineDisplay";
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.service.AbstractDeviceService#getActualHardwareName()
     */
    @Override
    protected String getActualHardwareName() {
        return "MICROS Retail Swing LineDisplay";
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.service.AbstractDeviceService#getActualServiceDescription()
     */
    @Override
    protected String getActualServiceDescription() {
        return "MICROS Retail Swing LineDisplay";
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.service.AbstractDeviceService#getDeviceType()
     */
    @Override
    protected String getDeviceType() {
        // The type string the base class uses for this service.
        return "LineDisplay";
    }

    /**
     * Sets the frame title to the text currently shown on the display.
     */
    private void setTitle() {
        // The whole model text becomes the frame title, so the current display content can be read
        // from the window's title bar as well as from the panel.
        view_.setTitle(model_.getText());
    }
}
