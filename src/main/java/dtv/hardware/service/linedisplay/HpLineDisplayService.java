/*
 * JavaPOS LineDisplay service for a serial display whose fixed device size is 2 rows by 20
 * columns, reached through a gnu.io comm port. doClaim must run first: it resets the cursor, reads
 * port and size properties, opens the port, checks the identification reply and sends the
 * configured character set. Every later command then goes through write to that open port. Text is
 * encoded with the chosen code page and sent as raw bytes, while cursor moves, clearing and
 * brightness are short control sequences. Windows, descriptors, marquee and scrolling either throw
 * not-supported or do nothing.
 */
package dtv.hardware.service.linedisplay;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.ByteArray;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.LineDisplayService12;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HpLineDisplayService extends AbstractDeviceService
        implements LineDisplayService12 {
    /**
     * JavaPOS encodes versions as major*1000000 + minor*1000 + build, so 1002000 reads as 1.2.0.
     */
    private static final int SERVICE_VERSION = 1002000; // 1.2
    private static final Logger logger_ = LogManager.getLogger(HpLineDisplayService.class);
    private static final int DEFAULT_CHAR_SET = 437;
    private static final int DEVICE_COLUMNS = 20;
    private static final int DEVICE_ROWS = 2;

    private static final byte CMD_CLEAR_TEXT = 0x0c;

    /**
     * Returned by getRows and getColumns and replaced from properties in doClaim, while
     * getDeviceRows and getDeviceColumns keep returning the fixed constants.
     */
    private int rows_ = DEVICE_ROWS;
    private int columns_ = DEVICE_COLUMNS;
    /**
     * Java charset name used by getBytes to encode text, kept in step with characterSet_ by
     * setCharacterSet.
     */
    private String codePageNo_ = String.valueOf(DEFAULT_CHAR_SET);
    private int characterSet_ = DEFAULT_CHAR_SET;

    /**
     * Tracked only on this side: displayText does not advance it, so it reflects the last
     * clearText, displayTextAt or cursor setter.
     */
    private int cursorRow_ = 0;
    private int cursorColumn_ = 0;

    /**
     * Open between doClaim and doRelease; write must only be called while it is set.
     */
    private CommPort port_ = null;

    /**
     * Constructor
     */
    public HpLineDisplayService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public void clearDescriptors() throws JposException {
        // do nothing
    }

    @Override
    public void clearText() throws JposException {
        cursorRow_ = 0;
        cursorColumn_ = 0;
        ByteArray cmd = new ByteArray();
        cmd.append(CMD_CLEAR_TEXT);
        write(cmd);
    }

    @Override
    public void createWindow(int viewportRow,
            int viewportColumn,
            int viewportHeight,
            int viewportWidth,
            int windowHeight,
            int windowWidth) throws JposException {
        throw makeNotSupportedException("createWindow");
    }

    @Override
    public void destroyWindow() throws JposException {
        throw makeNotSupportedException("destroyWindow");
    }

    @Override
    public void displayText(String data, int _attribute) throws JposException {
        // The attribute is not used; text goes out in the current code page and the tracked cursor
        // stays where it was.
        ByteArray dataBytes = getBytes(data);
        write(dataBytes);
    }

    @Override
    public void displayTextAt(int row,
            int column,
            String data,
            int attribute) throws JposException {
        cursorRow_ = row;
        cursorColumn_ = column;

        ByteArray cmd = new ByteArray();
        // Cursor-move sequence 0x1f '$' column row with 1-based positions, so row 1, column 5 is
        // sent as 0x1f '$' 6 2.
        cmd.append((byte) 0x1f);
        cmd.append((byte) '$');
        cmd.append((byte) (cursorColumn_ + 1));
        cmd.append((byte) (cursorRow_ + 1));

        // The move is written before the text so the text starts at the new position.
        write(cmd);

        displayText(data, attribute);
    }

    @Override
    public int getCapBlink() throws JposException {
        return 1;
    }

    @Override
    public boolean getCapBrightness() throws JposException {
        return true;
    }

    @Override
    public int getCapCharacterSet() throws JposException {
        return 997;
    }

    @Override
    public boolean getCapDescriptors() throws JposException {
        return true;
    }

    @Override
    public boolean getCapHMarquee() throws JposException {
        return false;
    }

    @Override
    public boolean getCapICharWait() throws JposException {
        return false;
    }

    @Override
    public boolean getCapVMarquee() throws JposException {
        return false;
    }

    @Override
    public int getCharacterSet() throws JposException {
        return characterSet_;
    }

    @Override
    public String getCharacterSetList() throws JposException {
        // Produces the numbers in this order joined by commas, for example starting 437,858,865
        // and ending 50222.
        List<Integer> csList = new ArrayList<>();

        csList.add(DEFAULT_CHAR_SET);
        csList.add(858);
        csList.add(865);
        csList.add(866);
        csList.add(860);
        csList.add(863);
        csList.add(852);
        csList.add(1252);
        csList.add(1253);
        csList.add(1255);
        csList.add(1257);
        csList.add(50222);

        StringBuilder result = new StringBuilder();

        for (int i : csList) {
            // A comma goes before every entry except the first, so there is no trailing comma.
            if (result.length() > 0) {
                result.append(',');
            }

            result.append(i);
        }

        return result.toString();
    }

    @Override
    public int getColumns() throws JposException {
        return columns_;
    }

    @Override
    public int getCurrentWindow() throws JposException {
        return 0;
    }

    @Override
    public int getCursorColumn() throws JposException {
        return cursorColumn_;
    }

    @Override
    public int getCursorRow() throws JposException {
        return cursorRow_;
    }

    @Override
    public boolean getCursorUpdate() throws JposException {
        return false;
    }

    @Override
    public int getDeviceBrightness() throws JposException {
        return 100;
    }

    @Override
    public int getDeviceColumns() throws JposException {
        return DEVICE_COLUMNS;
    }

    @Override
    public int getDeviceDescriptors() throws JposException {
        return 1;
    }

    @Override
    public int getDeviceRows() throws JposException {
        return DEVICE_ROWS;
    }

    @Override
    public int getDeviceServiceVersion() {
        return SERVICE_VERSION;
    }

    @Override
    public int getDeviceWindows() throws JposException {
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
    public int getMarqueeUnitWait() throws JposException {
        return 0;
    }

    /**
     * Maps a percentage to device levels 1 to 4: above 80 gives 4, 51 to 80 gives 3, 31 to 50
     * gives 2, and anything lower, including zero and negatives, gives 1; for example 60 yields 3.
     */
    public byte getNearestBrightness(int percent) {
        if (percent > 80) {
            return 4;
        }

        if (percent > 50) {
            return 3;
        }

        if (percent > 30) {
            return 2;
        }

        return 1;
    }

    @Override
    public int getRows() throws JposException {
        return rows_;
    }

    @Override
    public void refreshWindow(int window) throws JposException {
        // nothing
    }

    @Override
    public void scrollText(int direction, int units) throws JposException {
        // nothing
    }

    @Override
    public void setCharacterSet(int argCharacterSet) throws JposException {
        byte code;
        String codePage;

        // Each accepted number selects a device table code and the Java charset name used for
        // encoding; several numbers share code 0, and 1251 sends code 0 while text is encoded as
        // Windows-1251.
        switch (argCharacterSet) {
            case 437:
                code = 0;
                codePage = "437";
                break;
            case 737:
                code = 0;
                codePage = "737";
                break;
            case 775:
                code = 0;
                codePage = "775";
                break;
            case 850:
                code = 0;
                codePage = "850";
                break;
            case 852:
                code = 6;
                codePage = "852";
                break;
            case 855:
                code = 0;
                codePage = "855";
                break;
            case 858:
                code = 1;
                codePage = "858";
                break;
            case 860:
                code = 4;
                codePage = "860";
                break;
            case 863:
                code = 5;
                codePage = "863";
                break;
            case 865:
                code = 2;
                codePage = "865";
                break;
            case 866:
                code = 3;
                codePage = "866";
                break;
            case 1251:
                // use universal 437
                code = 0;
                codePage = "Windows-1251";
                break;
            case 1252:
                code = 11;
                codePage = "Windows-1252";
                break;
            case 1253:
                code = 9;
                codePage = "Windows-1253";
                break;
            case 1255:
                code = 7;
                codePage = "Windows-1255";
                break;
            case 1257:
                code = 8;
                codePage = "Windows-1257";
                break;
            case 50222:
                code = 10;
                codePage = "JIS_X0201";
                break;
            default:
                // Unknown numbers throw before any field changes or bytes are sent, so the
                // previous character set stays in force.
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // Fields change before the command goes out, and write only logs an IOException, so they
        // change even when the device never receives the command.
        codePageNo_ = codePage;
        characterSet_ = argCharacterSet;

        ByteArray cmd = new ByteArray();
        // Sends ESC 't' code; for example 852 sends 0x1b 't' 6, and later text is encoded with the
        // 852 code page.
        cmd.append((byte) 0x1b); // Esc
        cmd.append((byte) 't');
        cmd.append(code);
        write(cmd);
    }

    @Override
    public void setCurrentWindow(int currentWindow) throws JposException {
        // Only window 0 exists, so selecting it is accepted and nothing else happens.
        if (0 != currentWindow) {
            throw makeNotSupportedException("setCurrentWindow to anything except 0");
        }
    }

    @Override
    public void setCursorColumn(int column) throws JposException {
        cursorColumn_ = column;

        // The command always carries both coordinates, so the stored row is resent with the new
        // column.
        ByteArray cmd = new ByteArray();
        cmd.append((byte) 0x1f);
        cmd.append((byte) '$');
        cmd.append((byte) (cursorColumn_ + 1));
        cmd.append((byte) (cursorRow_ + 1));

        write(cmd);
    }

    @Override
    public void setCursorRow(int row) throws JposException {
        cursorRow_ = row;

        // As in setCursorColumn, the stored column is resent together with the new row.
        ByteArray cmd = new ByteArray();
        cmd.append((byte) 0x1f);
        cmd.append((byte) '$');
        cmd.append((byte) (cursorColumn_ + 1));
        cmd.append((byte) (cursorRow_ + 1));

        write(cmd);
    }

    @Override
    public void setCursorUpdate(boolean update) throws JposException {
        // nothing
    }

    @Override
    public void setDescriptor(int descriptor,
            int value) throws JposException {
        throw makeNotSupportedException("setDescriptor");
    }

    @Override
    public void setDeviceBrightness(int argPercent) throws JposException {
        // Sends 0x1f 'X' and the level from getNearestBrightness; getDeviceBrightness still
        // reports 100 afterwards.
        ByteArray cmd = new ByteArray();
        cmd.append((byte) 0x1f);
        cmd.append((byte) 'X');
        cmd.append(getNearestBrightness(argPercent));
        write(cmd);
    }

    @Override
    public void setInterCharacterWait(int wait) throws JposException {
        // nothing
    }

    @Override
    public void setMarqueeFormat(int format) throws JposException {
        // make no change
    }

    @Override
    public void setMarqueeRepeatWait(int wait) throws JposException {
        // nothing
    }

    @Override
    public void setMarqueeType(int argType) {
        // nothing
    }

    @Override
    public void setMarqueeUnitWait(int wait) throws JposException {
        // nothing
    }

    @Override
    protected void doClaim(int argTimeout)
            throws NoSuchPortException, PortInUseException, IOException, JposException {
        // Cursor tracking restarts at 0,0 on each claim.
        cursorColumn_ = 0;
        cursorRow_ = 0;

        // COM2, DEVICE_ROWS and DEVICE_COLUMNS are passed as the defaults for these properties.
        String portName = getProp("portName", "COM2");
        rows_ = getProp("rows", DEVICE_ROWS, false);
        columns_ = getProp("columns", DEVICE_COLUMNS, false);

        CommPortIdentifier comm = CommPortIdentifier.getPortIdentifier(portName);
        // gnu.io open takes an owner name and a wait in milliseconds. The port must be open before
        // verifyDeviceConnected and setCharacterSet, since both write to it.
        port_ = comm.open("LD220", 100);
        verifyDeviceConnected();
        // Goes through setCharacterSet, so an unsupported configured number fails the claim with
        // JPOS_E_ILLEGAL after the port is already open.
        setCharacterSet(getProp("CharacterSet", DEFAULT_CHAR_SET, false));
    }

    @Override
    protected void doRelease() throws Exception {
        try {
            // A failed close is only logged; port_ is cleared either way.
            port_.close();
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        port_ = null;
    }

    @Override
    protected String getActualHardwareDescription() {
        return "MICROS HP LineDisplay";
    }

    @Override
    protected String getActualHardwareName() {
        return "MICROS HP LineDisplay";
    }

    @Override
    protected String getActualServiceDescription() {
        return "MICROS HP LineDisplay";
    }

    @Override
    protected String getDeviceType() {
        return "LineDisplay";
    }

    private ByteArray getBytes(String data) {
        try {
            // Encodes with codePageNo_; an unknown charset name is rethrown as an Error, not as a
            // JposException.
            return new ByteArray(data.getBytes(codePageNo_));
        } catch (UnsupportedEncodingException ex) {
            throw new Error(ex); // should not be possible
        }
    }

    /**
     * Sends the identify request 0x1d 'I' 0x02 and reads an 8-byte reply. The device is accepted
     * only if the reply equals PID:3524, ignoring case; otherwise the service and port are closed
     * and JPOS_E_NOEXIST is thrown.
     */
    private void verifyDeviceConnected() throws IOException, JposException {
        ByteArray cmd = new ByteArray();
        // get ident
        cmd.append((byte) 0x1d);
        cmd.append((byte) 'I');
        cmd.append((byte) 0x02);

        write(cmd);

        InputStream in = port_.getInputStream();
        byte[] ans = new byte[8];
        int bCnt = 0;
        // wait up to one minute for the 8-byte identification reply
        long timeoutTime = System.currentTimeMillis() + 60000L;

        // Reads until 8 bytes arrive, the stream ends, the thread is interrupted or the minute
        // runs out. A zero-byte read waits 10 ms before retrying, and an interrupt restores the
        // thread's interrupt flag before leaving.
        do {
            int n = in.read(ans, bCnt, 8 - bCnt);
            if (n < 0) {
                break;
            }
            if (n == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            bCnt += n;
        } while (bCnt < 8 && System.currentTimeMillis() < timeoutTime);

        in.close();

        // Bytes never received stay 0, so a short reply cannot match; the reply is decoded with
        // the platform default charset.
        String pid = new String(ans);
        logger_.debug("return code :{}", pid);

        if (!"PID:3524".equalsIgnoreCase(pid)) {
            logger_.warn("PID check error [" + pid + "]");
            super.close();
            port_.close();
            throw new JposException(JposConst.JPOS_E_NOEXIST);
        }
    }

    /**
     * Each call gets the port's output stream, writes all bytes and closes it; an IOException is
     * logged and not passed to callers.
     */
    private void write(ByteArray argBytes) {
        try {
            OutputStream out = port_.getOutputStream();
            out.write(argBytes.toArray());
            out.close();
        } catch (IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }
}
