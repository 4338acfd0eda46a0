/*
 * Sends one file to the device over direct IO calls, block by block, and records it in the device
 * state once the device accepts it. call skips files that the state says are not needed. For the
 * others it sends an SFL header with the name, size and block size, then one XDAT block of at most
 * 480 bytes per call until the file ends, while an SFLListener waits for the device's final SFL
 * answer. Archives (.tgz or .tgx) are followed by a soft reset and a wait for the device to answer
 * XVER. An archive whose name starts with frmagent also clears the state and ends with
 * RestartStoreFilesException.
 */
package dtv.hardware.vf.storefile;

import dtv.hardware.vf.DeviceState;
import dtv.hardware.vf.DirectIOCall;
import dtv.hardware.vf.VerifoneFrmAgentDevice;
import dtv.hardware.vf.VfVersionInfo;
import dtv.util.ByteArray;
import dtv.util.StringUtils;
import dtv.util.concurrent.Latch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;

import org.apache.log4j.Logger;

/**
 * An {@code IStoreFileWorker} implementation that uploads a file using the
 * "SFL/XDAT" protocol.
 *
 *
 */
public class StoreFileWorker implements IStoreFileWorker {
    static final Logger logger_ = Logger.getLogger(StoreFileWorker.class);

    /**
     * Single-byte charset, so each file byte maps to one char and survives the trip through a
     * String when each block is built.
     */
    private static final String FILE_STORE_ENCODING = "ISO-8859-1";

    /**
     * Bytes per XDAT block; also sent in the SFL header as "0480".
     */
    private static final int FILE_STORE_BLOCK_SIZE = 480;

    private static final String FS = "\34"; // field separator

    /**
     * Read once from the system property when the worker is built; false unless the property is
     * "true" in any case.
     */
    private final boolean showLoadingMessageBox_ =
        Boolean.getBoolean("dtv.hardware.vf.storefile.StoreFileWorker.showLoadingMessageBox");

    private FileChannel channel_ = null;

    /**
     * Sized for one block message: 4 bytes of command, the separator, 1 flag byte, a 4-digit
     * length, a 4-digit index and up to 480 data bytes, 494 in all.
     */
    private final ByteArray dataMessage_ = new ByteArray(4 + FS.length() + 1 +
        4 + 4 + FILE_STORE_BLOCK_SIZE);

    /**
     * Reused for every block; its limit stays at capacity, so each read takes up to 480 bytes.
     */
    private final ByteBuffer buff_ = ByteBuffer.allocate(FILE_STORE_BLOCK_SIZE);

    /**
     * Sequence number of the next block; it starts at 1 and is incremented after each block passes
     * its checks.
     */
    private int blockIndex_ = 1;

    IProgressListener progressListener_;

    VerifoneFrmAgentDevice parent_;

    private DeviceState deviceState_;

    private File file_;

    private String asName_;


    /*
     * left pad with zeros, to a minimum of 4 characters. 1345 ==> "1345"
     * 234 ==> "0234"
     */
    private static final String pad(int argNumber) {
        // Numbers of four or more digits are returned unchanged, so 12345 gives "12345"; smaller
        // ones get leading zeros, so 5 gives "0005".
        if (argNumber >= 1000) {
            return String.valueOf(argNumber);
        }
        StringBuffer buffer = new StringBuffer(4);
        buffer.append(argNumber);
        for (int i = 4 - buffer.length(); i > 0; i--) {
            buffer.insert(0, '0');
        }
        return buffer.toString();
    }

    private static final int SFL_TIMEOUT = 10000; // 10 seconds
    private static final int PACKET_XFER_TIMEOUT = 30000;

    /**
     * Used both for the first pause after a soft reset and for the XVER timeout on each retry.
     */
    private static final int RESTART_CYCLE_WAIT_MILLIS = 60000;

    /**
     * At most 16 XVER attempts after the first pause.
     */
    private static final int MAX_RESTART_WAIT_CYCLES = 16;


    public Boolean call() throws JposException, RestartStoreFilesException {
        logger_.info("sending " + file_ + " as " + asName_);

        Boolean results = Boolean.FALSE;
        FileInputStream fis = null;
        try {
            // When fileNeeded is false, nothing is sent and call returns false.
            if (deviceState_.fileNeeded(asName_, file_)) {
                showMessage();
                RestartStoreFilesException ex = null;
                boolean loadIt = true;
                if (loadIt) {
                    SFLListener sflListener = new SFLListener();
                    fis = new FileInputStream(file_);
                    channel_ = fis.getChannel();
                    // Header fields joined by the separator are the name, the size in bytes as
                    // decimal text, the block size "0480" and a final "1"; a 1000-byte file gives
                    // SFL, name, 1000, 0480, 1.
                    String fileSize = "" + channel_.size();
                    String blockSize = pad(FILE_STORE_BLOCK_SIZE);
                    String command = StringUtils.join(new String[] { "SFL", asName_,
                        fileSize, blockSize, "1" }, FS);

                    DirectIOCall call = new DirectIOCall(parent_, command);
                    call.setTimeout(SFL_TIMEOUT);
                    DirectIOEvent e = call.call();
                    String[] response = VerifoneFrmAgentDevice.getResponseParts(e);
                    // The header must be accepted within the 10 s timeout before any block is
                    // sent; a failure here goes to the Throwable handler below.
                    VerifoneFrmAgentDevice.validateResponse("SFL", response);
                    progressListener_.started();
                    // A one-element array, so getBlock can report back whether bytes remain after
                    // the block it just read.
                    boolean[] moreData = { true };
                    while (moreData[0]) {
                        command = getBlock(moreData);
                        // The listener is told before the last block goes out, so an event
                        // arriving after it is handled in last-block mode.
                        if (!moreData[0]) {
                            sflListener.setLast();
                        }
                        if (logger_.isDebugEnabled()) {
                            logger_.debug("sending block #" + blockIndex_);
                        }
                        call = new DirectIOCall(parent_, command);
                        call.setSublistener(sflListener);
                        call.setTimeout(PACKET_XFER_TIMEOUT);
                        e = call.call();
                        response = VerifoneFrmAgentDevice.getResponseParts(e);
                        // The channel position equals the bytes read so far; for a 1000-byte file
                        // the updates show 480, 960, then 1000, which reports completion.
                        progressListener_.progressUpdate(asName_,
                            channel_.position(), channel_.size());
                        VerifoneFrmAgentDevice.validateResponse("XDAT", response);
                        // An SFL error answer that the listener saw during this block fails the
                        // transfer here.
                        sflListener.checkError();
                        blockIndex_ ++;
                    } // while
                    // After the last block, the final SFL answer with "1" must arrive within 30 s,
                    // or a timeout JposException ends the load.
                    response = sflListener.waitForResponse(PACKET_XFER_TIMEOUT);
                    if (response != null && response.length > 0) {
                        logger_.info("RESPONSE: " + StringUtils.join(response, "."));
                    }
                    // The file is recorded and the state saved only after that answer, so a failed
                    // transfer is never marked as loaded.
                    deviceState_.addLoadedFile(asName_, file_);
                    DeviceState.save(deviceState_);
                    results = Boolean.TRUE;

                    // only archives require the device application to be restarted
                    if (!asName_.toLowerCase().endsWith(".tgz") &&
                        !asName_.toLowerCase().endsWith(".tgx")) {
                        // wait a second before going on.
                        VerifoneFrmAgentDevice.sleep(1000);
                    }
                    else {
                        // A frmagent archive, matched in any case, clears the state so every file
                        // is loaded again; the exception is thrown only after the reset and the
                        // wait.
                        if (asName_.toLowerCase().startsWith("frmagent")) {
                            ex = new RestartStoreFilesException("restarting file load " +
                                "process because '" + asName_ +
                                "' was successfully downloaded");
                            // so it starts from the top
                            deviceState_.clear();
                        }
                        softReset();
                        waitForRestart();
                    }
                }
                if (ex != null) {
                    throw ex;
                }
                hideMessage();
            }
        }
        catch (RestartStoreFilesException ex) {
            // Rethrown unchanged, so the Throwable handler below neither wraps it nor resets the
            // device.
            throw ex;
        }
        catch (Throwable t) {
            // Any other failure is reported to the listener, converted to a JposException and
            // logged with the file and device type; the device is then reset and the message
            // hidden before the exception is thrown.
            progressListener_.error();
            JposException ex = VerifoneFrmAgentDevice.toJposException(t);
            parent_.getHardwareMgr()
                .logJposException(
                    "problem storing file '" + file_ + "' as '" + asName_ +
                        "' (" + parent_.getType().getName() + ")", parent_,
                    ex);
            parent_.resetDevice();
            hideMessage();
            throw ex;
        }
        finally {
            // The channel and stream are closed on every path; close errors are only logged at
            // debug level.
            if (channel_ != null) {
                try {
                    channel_.close();
                }
                catch (IOException ex) {
                    logger_.debug("CAUGHT EXCEPTION", ex);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException ex) {
                    logger_.debug("CAUGHT EXCEPTION", ex);
                }
            }
        }
        return results;
    }

    public void setAsName(String argAsName) {
        asName_ = argAsName;
    }

    public void setDeviceState(DeviceState argDeviceState) {
        deviceState_ = argDeviceState;
    }

    public void setFile(File argFile) {
        file_ = argFile;
    }

    public void setParent(VerifoneFrmAgentDevice argParent) {
        parent_ = argParent;
        // The progress listener comes from the parent, so setParent must be called before call.
        progressListener_ = new ProgressListener(argParent.getHardwareStartupMessages());
    }

    private String getBlock(boolean[] moreData) throws IOException,
            UnsupportedEncodingException {

        // Resets only the position before reading the next block into the same buffer.
        buff_.rewind();
        // read a block
        int read = channel_.read(buff_);
        // More data remains unless this read reached the end of the file; a 1000-byte file gives
        // Y, Y, then N on the 40-byte third block.
        moreData[0] = (channel_.position() != channel_.size());
        dataMessage_.setLength(0);
        dataMessage_.append("XDAT".getBytes(FILE_STORE_ENCODING));
        dataMessage_.append(FS.getBytes(FILE_STORE_ENCODING));
        if (moreData[0]) {
            dataMessage_.append("Y".getBytes(FILE_STORE_ENCODING));
        }
        else {
            dataMessage_.append("N".getBytes(FILE_STORE_ENCODING));
        }
        // Block layout is XDAT, separator, Y or N, a 4-digit byte count, a 4-digit block index,
        // then the data; the first full block carries "0480" and "0001".
        dataMessage_.append(pad(read).getBytes(FILE_STORE_ENCODING));
        dataMessage_.append(pad(blockIndex_).getBytes(FILE_STORE_ENCODING));
        dataMessage_.append(buff_.array(), 0, read);

        return new String(dataMessage_
            .toArray(), FILE_STORE_ENCODING);
    }

    /**
     * Does nothing unless the loading message box is enabled; each of its three calls is tried
     * separately, and a failure is only logged.
     */
    private void hideMessage() {
        if (showLoadingMessageBox_) {
            try { // remove the message box.
                DirectIOCall.callImmediately(parent_, "XMBH");
            }
            catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
            try { // clear the contents of the display
                DirectIOCall.callImmediately(parent_, "72");
            }
            catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
            try {
                DirectIOEvent e = (new DirectIOCall(parent_, "XCLS")).call();
                String[] response = VerifoneFrmAgentDevice.getResponseParts(e);
                VerifoneFrmAgentDevice.validateResponse("XCLS", response);
            }
            catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
    }

    /**
     * Shows the device message box with "Please wait" and the file name, only when enabled; a
     * failure is logged and the load continues.
     */
    private void showMessage() {
        if (showLoadingMessageBox_) {
            try {
                String command = StringUtils.join(new String[] { "XMBX",
                    "Please wait", "loading " + asName_ + "...", "2", "0", "0" },
                    FS);
                DirectIOCall call = new DirectIOCall(parent_, command);
                DirectIOEvent e = call.call();
                String[] response = VerifoneFrmAgentDevice.getResponseParts(e);
                VerifoneFrmAgentDevice.validateResponse("XMBX", response);
            }
            catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
    }


    private void softReset() {
        // XRSTAPP -- soft restart
        try {
            // The result is ignored, and a failure only writes a debug log.
            DirectIOCall c = new DirectIOCall(parent_, "XRSTAPP");
            // very short timeout; the reset is not waited for
            c.setTimeout(1);
            c.call();
        }
        catch (Throwable ex) {
            // the reset may not be acknowledged; just log it.
            logger_.debug("CAUGHT EXCEPTION", ex);
        }
    }


    private void waitForRestart() {
        boolean restarted = false;
        // Always waits a full minute before the first version check.
        VerifoneFrmAgentDevice.sleep(RESTART_CYCLE_WAIT_MILLIS);
        // Each attempt waits up to a minute for a reply; the loop ends at the first reply whose
        // first field is XVER, or after 16 attempts with the device state unchanged.
        for (int cycles = 0; !restarted && cycles < MAX_RESTART_WAIT_CYCLES;cycles++) {
            try {
                DirectIOCall.callImmediately(parent_, "72");
                // Request a simple command, in this case an XVER
                // (get Version) (with timeout of 1 min.)
                DirectIOCall c = new DirectIOCall(parent_, "XVER");
                c.setTimeout(RESTART_CYCLE_WAIT_MILLIS);
                DirectIOEvent e = c.call();
                String[] response = VerifoneFrmAgentDevice.getResponseParts(e);
                if (response != null && response.length > 0 &&
                    "XVER".equals(response[0])) {
                    VfVersionInfo version = VfVersionInfo.make(response);
                    logger_.info("version now " +
                        StringUtils.join(response, ";", 1, response.length - 1));
                    deviceState_.setVersionInfo(version);
                    restarted = true;
                }
            }
            catch (JposException ex) {
                logger_.debug("CAUGHT EXCEPTION", ex);
            }
        }
    }


    /**
     * Sub-listener for block calls. It releases a latch on an SFL answer whose field 1 is "1" and
     * flags an error on any other SFL answer.
     */
    class SFLListener implements DirectIOListener {
        private final Latch latch_ = new Latch();

        private boolean isError_ = false;

        private String[] response_ = null;

        private boolean last_ = false;


        /**
         * Once an SFL error has been seen, throws a failure JposException carrying the joined
         * error answer; otherwise it does nothing.
         */
        public void checkError() throws JposException {
            if (isError_) {
                throw new JposException(JposConst.JPOS_E_FAILURE, StringUtils.join(
                    response_, "."));
            }
        }

        public void directIOOccurred(DirectIOEvent argEvent) {
            logger_.debug("-----------SFLListener.directIO");
            String[] responseParts = VerifoneFrmAgentDevice.getResponseParts(argEvent);
            if (responseParts != null && responseParts.length > 0) {
                if ("SFL".equals(responseParts[0])) {
                    response_ = responseParts;
                    if (responseParts[1].equals("1")) {
                        latch_.release();
                    }
                    else {
                        isError_ = true;
                        progressListener_.error();
                    }
                }
                else if (last_) {
                    // an unexpected event after the last block: register
                    // this listener on the device again
                    parent_.setDirectIOListener(this);
                }
            }
        }


        public void setLast() {
            last_ = true;
        }

        /**
         * Blocks until the SFL success answer releases the latch or the timeout passes, then
         * returns that answer.
         */
        public String[] waitForResponse(int argTimeout) throws InterruptedException,
                JposException {
            if (!latch_.attempt(argTimeout)) {
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "no response within " +
                    argTimeout + "ms");
            }
            return response_;
        }
    }
}
