/*
 * Drives a serial line display that only receives data and has no way to report back. Claiming
 * reads the rows, columns and port settings from properties, gets the shared serial thread for the
 * port and sends the init command. Each output call then queues a job on that thread and blocks on
 * one shared completion listener, with a 500 or 1000 ms limit after claim. A LineDisplayModel
 * mirrors what is on the glass, so cursor and size queries are answered from memory, never from
 * the device. The brightness setting changes the init command that later clears resend.
 */
package dtv.hardware.service.linedisplay;

import dtv.hardware.jcomm.DataBitsType;
import dtv.hardware.jcomm.FlowcontrolType;
import dtv.hardware.jcomm.ParityType;
import dtv.hardware.jcomm.PortDescriptor;
import dtv.hardware.jcomm.StopBitsType;
import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.StringUtils;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.LineDisplayService12;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A JavaPOS Line Display service class designed to talk with unidirectional serial devices that use an Append
 * position cursor model.
 */
@SuppressWarnings({"PMD.StringInstantiation", "PMD.AvoidFieldNameMatchingMethodName"})
public class LogicControlsLineDisplayService extends AbstractDeviceService
                                             implements LineDisplayService12, IRs232StatusListener {

    private static final Logger LOG = LogManager.getLogger(LogicControlsLineDisplayService.class);

    /** Command to clear display and reset state. */
    private static final String RESET = "";

    /** Command to turn the cursor off. */
    private static final String CURSOR_OFF = "";

    /** Command to put the display in normal mode. */
    private static final String DISPLAY_MODE_NORMAL = "";

    /** Command to select the digit to receive input. */
    private static final String DIGIT_SELECT = "";

    /** Default initialization command. */
    private static final String DEFAULT_INIT_CMD = RESET + CURSOR_OFF + DISPLAY_MODE_NORMAL + DIGIT_SELECT;

    // A single listener serves every call, so each method posts one job and waits on it before
    // returning, and jobs from one service instance do not overlap.
    private final CompletionListener completionListener_ = new CompletionListener();
    // Kept as a StringBuilder so setDeviceBrightness can append the brightness byte to the default
    // sequence. It is posted by reference, and PortDataJob turns it into text only when the serial
    // thread sends it.
    private final StringBuilder initCommand_ = new StringBuilder(DEFAULT_INIT_CMD);

    // Range 0 to 100, checked in setDeviceBrightness. At 0 the display text methods skip the
    // device but still update the model.
    private int brightness_ = 100;
    // Set by doClaim and cleared by doRelease, so the output methods call verifyClaimed before
    // using it.
    private SerialThread portManager_ = null;
    // Created in doClaim. The size and cursor getters read it, so they depend on a prior claim.
    private LineDisplayModel model_;

    /**
     * Constructs this instance from the supplied entry.
     * @param argEntry a non-null entry as provided by the DI container
     */
    public LogicControlsLineDisplayService(final DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public void clearDescriptors() {
        // Do nothing because this device does not support this function
    }

    @Override
    public void clearText() throws JposException {
        verifyClaimed();
        try {
            // Resending the whole init command also reapplies the last nonzero brightness that
            // setDeviceBrightness stored there.
            portManager_.postData(initCommand_, completionListener_);
            try {
                // A timeout becomes JPOS_E_TIMEOUT. Any IOException from posting goes to
                // makeFailedException instead.
                completionListener_.waitForCompletion(500);
            } catch (TimeoutException e) {
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "Timed out communicating with line display", e);
            }
            // The model is cleared only after the device confirms the write, so a timeout leaves
            // the model's contents as they were.
            model_.clear();
        } catch (IOException e) {
            throw makeFailedException(e);
        }
    }

    @Override
    public void createWindow(final int viewportRow, final int viewportColumn, final int viewportHeight,
                             final int viewportWidth, final int windowHeight, final int windowWidth)
                                                                                      throws JposException {
        throw makeNotSupportedException("createWindow");
    }

    @Override
    public void destroyWindow() throws JposException {
        throw makeNotSupportedException("destroyWindow");
    }

    @Override
    public void displayText(final String data, final int attribute) throws JposException {
        verifyClaimed();

        try {
            // At brightness 0 the screen is blanked, so writing text would make it visible again.
            // Only the model records the text.
            if (brightness_ != 0) {
                //This device doesn't support attributes
                portManager_.postData(data, completionListener_);
                completionListener_.waitForCompletion(1000);
            }
            //Model display is still updated when brightness is off
            model_.displayText(data);
        } catch (final Exception e) {
            throw makeFailedException(e);
        }
    }

    @Override
    public void displayTextAt(final int argRow, final int argColumn, final String argData, final int argAttribute)
                                                                                              throws JposException {
        verifyClaimed();

        try {
            if (brightness_ != 0) {
                // The cursor-move command and the text go out as one job, so the text lands at the
                // requested position.
                final StringBuilder buff = getCursorMoveCommand(argRow, argColumn);
                //This device doesn't support attributes
                buff.append(argData);
                portManager_.postData(buff.toString(), completionListener_);
                completionListener_.waitForCompletion(1000);
            }
            model_.displayTextAt(argRow, argColumn, argData);
        } catch (final Exception e) {
            // Unlike displayText, this wraps any failure directly as JPOS_E_FAILURE, using the
            // exception's text as the message.
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        }
    }

    @Override
    public int getCapBlink() {
        return 0;
    }

    @Override
    public boolean getCapBrightness() {
        return true;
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
        // getColumns and getDeviceColumns both give the model's column count, which comes from the
        // "columns" property at claim time.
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
        return brightness_;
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

    public char getNearestBrightness(final int percent) {
        // Maps a percentage onto the brightness character sent to the device
        if (percent > 80) {
            return '\u00ff';
        }
        if (percent > 50) {
            return 96;
        }
        // Values from 31 through 50 give 64.
        if (percent > 30) {
            return 64;
        }
        // Anything of 30 or below gives 32, including values under 0, although setDeviceBrightness
        // rejects those first.
        return 32;
    }

    @Override
    public int getRows() {
        return getDeviceRows();
    }

    @Override
    public void refreshWindow(final int window) throws JposException {
        throw makeNotSupportedException("refreshWindow");
    }

    @Override
    public void scrollText(final int direction, final int units) throws JposException {
        throw makeNotSupportedException("scrollText");
    }

    // The value is ignored, so getCharacterSet keeps returning the same constant.
    @Override
    public void setCharacterSet(final int characterSet) {
        // This is a required property
    }

    @Override
    public void setCurrentWindow(final int currentWindow) throws JposException {
        if (currentWindow != 0) {
            // The only window is 0, so setting 0 does nothing and any other value throws.
            throw makeNotSupportedException("setCurrentWindow to anything except 0");
        }
    }

    @Override
    public void setCursorColumn(final int newValue) throws JposException {
        verifyClaimed();

        try {
            // Moves along the current row, which is taken from the model, not the device. The
            // model changes only after the send completes without error.
            portManager_.postData(getCursorMoveCommand(model_.getCursorRow(), newValue), completionListener_);
            completionListener_.waitForCompletion(1000);
            model_.setCursorColumn(newValue);
        } catch (final Exception e) {
            throw makeFailedException(e);
        }
    }

    @Override
    public void setCursorRow(final int newValue) throws JposException {
        verifyClaimed();

        try {
            // Keeps the model's current column while moving to the new row.
            portManager_.postData(getCursorMoveCommand(newValue, model_.getCursorColumn()), completionListener_);
            completionListener_.waitForCompletion(1000);
            model_.setCursorRow(newValue);
        } catch (final Exception e) {
            throw makeFailedException(e);
        }
    }

    @Override
    public void setCursorUpdate(final boolean cursorUpdate) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setDescriptor(final int descriptor, final int attribute) throws JposException {
        throw makeNotSupportedException("setDescriptor");
    }

    @Override
    public void setDeviceBrightness(final int newValue) throws JposException {
        // The range check comes before verifyClaimed, so an out-of-range value fails as not
        // supported even when the device is unclaimed.
        if (newValue < 0 || newValue > 100) {
            throw makeNotSupportedException("brightness of " + newValue);
        }

        verifyClaimed();

        try {

            // The field is stored before sending, so displayText starts or stops skipping device
            // writes from this point on.
            brightness_ = newValue;
            if (newValue == 0) {
                // Zero writes rows times columns of padding over the whole display, which is 40
                // characters for the default 2 by 20. It leaves initCommand_ as it was.
                portManager_.postData(StringUtils.leftPadSpaces("", getColumns() * getRows()), completionListener_);
            } else {
                final String brightnessCommand = "" + getNearestBrightness(newValue);
                // Rebuilds the init command from the default each time so brightness bytes never
                // pile up. A later clearText then restores this level.
                initCommand_.setLength(0);
                initCommand_.append(DEFAULT_INIT_CMD);
                initCommand_.append(brightnessCommand);
                // Only the brightness byte goes out now. The full init command is not resent until
                // the next clear.
                portManager_.postData(brightnessCommand, completionListener_);
            }
            completionListener_.waitForCompletion(1000);
        } catch (final Exception e) {
            throw makeFailedException(e);
        }
    }

    @Override
    public void setInterCharacterWait(final int interCharacterWait) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setMarqueeFormat(final int marqueeFormat) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setMarqueeRepeatWait(final int marqueeRepeatWait) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setMarqueeType(final int marqueeType) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void setMarqueeUnitWait(final int marqueeUnitWait) {
        // Do nothing because this device does not support this function
    }

    @Override
    public void statusChanged(final Rs232StatusEvent argEvent) {
        //This serial device is unidirectional.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doClaim(final int argTimeout)
            throws PortNotAvailableException, IOException, JposException {
        LOG.debug(() -> "entering claimed");
        // Defaults to 2 rows by 20 columns when the properties are missing. The model is created
        // with wrapping enabled.
        final int rows = getProp("rows", 2);
        final int columns = getProp("columns", 20);
        model_ = new LineDisplayModel(rows, columns, true);
        // Reuses the port's thread when the port descriptor matches and makes a new one if the old
        // thread is shutting down. This service is registered as a listener, and that registration
        // keeps the thread alive.
        portManager_ = SerialThread.getInstance(getPortDescriptor(), this, argTimeout);
        LOG.debug(() -> "initializing pole display");
        portManager_.postData(initCommand_, completionListener_);
        try {
            // Waits up to the claim timeout for the init command to be written. Expiry becomes
            // JPOS_E_TIMEOUT.
            completionListener_.waitForCompletion(argTimeout);
        } catch (TimeoutException e) {
            throw new JposException(JposConst.JPOS_E_TIMEOUT, "Timed out communicating with line display", e);
        }
        LOG.debug(() -> "exiting claimed");
    }

    @Override
    protected void doRelease() {
        // Removing this listener asks the thread to shut down once no listeners remain. The model
        // is kept, so getters still answer after release.
        portManager_.releaseInstance(this);
        portManager_ = null;
    }

    @Override
    protected String getActualHardwareDescription() {
        return "MICROS Retail Serial LineDisplay";
    }

    @Override
    protected String getActualHardwareName() {
        return "MICROS Retail Serial LineDisplay";
    }

    @Override
    protected String getActualServiceDescription() {
        return "MICROS Retail Serial LineDisplay";
    }

    @Override
    protected String getDeviceType() {
        return "LineDisplay";
    }

    // Builds the select command followed by one character holding the linear cell index. For
    // example, row 1, column 5 on a 20-column display gives 5 + 1×20 = 25, which is sent as (char)
    // 25.
    private StringBuilder getCursorMoveCommand(final int argRow, final int argColumn) {
        final StringBuilder sb = new StringBuilder(DIGIT_SELECT);
        final int charIndex = (argColumn + (argRow * getColumns()));
        sb.append((char)charIndex);
        return sb;
    }

    private PortDescriptor getPortDescriptor() {
        // The defaults are 9600 baud, 8 data bits, 1 stop bit, no parity and hardware flow
        // control. An unknown data-bit count falls back to EIGHT.
        final String port = getProp("portName", "");
        final Integer baud = getProp("baudRate", 9600);
        final DataBitsType databits = DataBitsType.forCount(getProp("dataBits", 8), DataBitsType.EIGHT);
        final StopBitsType stopbits = StopBitsType.forName(getProp("stopBits", "1"));
        final ParityType parity = ParityType.forName(getProp("parity", "NONE"));
        final FlowcontrolType flowcontrol = FlowcontrolType.forName(getProp("flowControl", "HARDWARE"));
        return new PortDescriptor(port, baud, databits, stopbits, parity, flowcontrol);
    }
}
