/*
 * Drives a serial link to an Ingenico RBA terminal: outgoing messages are resent until ACKed, and
 * incoming bytes are parsed by a small state machine. start opens the port, registers this object
 * as its event listener, then probes baud rates until the device answers. serialEvent runs on the
 * port's event thread: it splits the stream into STX..ETX frames or longer signature blocks,
 * checks each LRC, replies ACK or NAK and hands the frame to addResponse. send runs on the
 * caller's thread and waits on two queues that serialEvent fills, one for ACK/NAK bytes and one
 * for solicited responses; unsolicited frames go to the responder executor.
 */
package dtv.hardware.ingenico.rba;

import dtv.hardware.ingenico.rba.message.ConfigClass;
import dtv.hardware.ingenico.rba.message.IMessageFactory;
import dtv.hardware.ingenico.rba.message.Message;
import dtv.hardware.jcomm.DataBitsType;
import dtv.hardware.jcomm.ParityType;
import dtv.hardware.jcomm.StopBitsType;
import dtv.hardware.types.ControlChars;
import dtv.hardware.util.AgedQueue;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.ByteArray;
import dtv.util.ByteDumpFormat;
import dtv.util.ByteUtils;
import dtv.util.DtvThreadFactory;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Handles the communication by serial interface.
 */
public class Rs232Communicator implements SerialPortEventListener, ICommunicator, ControlChars {

    static final Logger logger_ = Logger.getLogger(Rs232Communicator.class);

    private static final byte[] ACK_ARRAY = {ACK};
    private static final byte[] NAK_ARRAY = {NAK};

    /**
     * Receive states: INITIAL waits for STX, ACK or NAK; IN_MESSAGE buffers bytes up to ETX;
     * IN_SIGNATURE_BLOCK buffers until the size read from the block header is reached; AFTER_ETX
     * and AFTER_SIGNATURE treat the next byte as the LRC.
     */
    enum MsgState {
        INITIAL,
        IN_MESSAGE,
        IN_SIGNATURE_BLOCK,
        AFTER_ETX,
        AFTER_SIGNATURE,
    }

    private static void error(Throwable argThrowable) {
        logger_.error("CAUGHT EXCEPTION", argThrowable);
    }

    private static void fatal(Object ... argMessages) {
        log(Level.FATAL, argMessages);
    }

    /**
     * Reads a big-endian 16-bit coordinate count from buffer offsets 13 and 14 and returns 24 plus
     * two bytes per coordinate as the total buffer length of the block; for example a count of 100
     * gives 224. The caller must already hold at least 15 bytes in the buffer.
     */
    private static int getSigBlockSize(ByteArray messageBuffer) {
        int coordinateCount = ByteUtils.toShortIntBigEndian(
                new byte[] {messageBuffer.byteAt(13),
                            messageBuffer.byteAt(14)});
        trace("reading ", coordinateCount, " signature coordinates");
        return 24 + (2 * coordinateCount);
    }

    /**
     * Parts are concatenated only when the level is enabled, so callers can pass LogMasker dumps
     * and other costly objects without paying for their toString when logging is off.
     */
    private static void log(Level argLevel, Object ... argMessages) {
        if (logger_.isEnabledFor(argLevel)) {
            StringBuilder sb = new StringBuilder();
            for (Object msg : argMessages) {
                sb.append(msg);
            }
            logger_.log(argLevel, sb.toString());
        }
    }

    private static void trace(Object ... argMessages) {
        log(Level.DEBUG, argMessages);
    }

    /**
     * A frame counts as a signature block only if it starts with SIGNATURE_BLOCK_HEADER and holds
     * at least one byte outside 32..125 before the trailing ETX; a header-matching frame of
     * printable text alone is handled as an ordinary message.
     */
    private static boolean isSignatureBlock(ByteArray messageBuffer) {
        if (!messageBuffer.startsWith(SIGNATURE_BLOCK_HEADER)) {
            return false;
        }
        // The last byte is the ETX just appended, so it is not tested.
        int len = messageBuffer.length() - 1;
        for (int i = 0; i < len; i++) {
            byte b = messageBuffer.byteAt(i);
            if ((b < 32) || (b > 125)) { // ' ' - '}'
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds allowed from detecting a signature block to receiving its last byte.
     */
    private static final int SIG_BLOCK_TIMEOUT = 10000;

    private final IngenicoRbaDevice parent_;
    private CommPortIdentifier cpi_;
    private String portName_;
    private SerialPort serialPort_ = null;
    private InputStream inputStream_;
    private OutputStream outputStream_;
    /**
     * Current receive state, written on the serial event thread and changed only through setState.
     */
    private MsgState state__ = MsgState.INITIAL;
    /**
     * Expected total buffer length of the current signature block, set when the block is detected.
     */
    private int sigBlockSize_ = 0;
    /**
     * Absolute wall-clock deadline for finishing the current signature block.
     */
    private long sigBlockTimeoutMillis_ = 0l;
    /**
     * Solicited responses, added by addResponse and taken by send.
     */
    private final AgedQueue<byte[]> incomingQueue_ =
        new AgedQueue<>(5l, TimeUnit.SECONDS);
    /**
     * ACK and NAK bytes seen while in INITIAL state, taken by sendUntilAcked.
     */
    private final AgedQueue<byte[]> ackNakQueue_ =
        new AgedQueue<>(2l, TimeUnit.SECONDS);
    /**
     * Bytes after STX, including ETX and any signature data but not the LRC; cleared when a frame
     * completes or on error.
     */
    private final ByteArray messageBuffer_ = new ByteArray();
    /**
     * Baud rate in use; 0 means not yet determined.
     */
    private int speed_ = 0;
    // Deals with communication session events
    private final ExecutorService responderExecutor_ =
        Executors.newSingleThreadExecutor(DtvThreadFactory.make("Rba-Rs232-Responder"));

    Rs232Communicator(IngenicoRbaDevice argParent) {
        parent_ = argParent;
    }

    @Override
    public IHardwareType<?> getHardwareType(String argFamilyType) {
        return parent_.getHardwareType(argFamilyType);
    }

    @Override
    public IngenicoRbaDevice getParentDevice() {
        return parent_;
    }

    @Override
    public byte[] send(Message argMessage)
        throws IOException, InterruptedException, TimeoutException {

        // Blocks until the device ACKs the bytes, or throws TimeoutException after three attempts.
        sendUntilAcked(argMessage.getBytes());

        // Messages that expect no reply resolve to a one-byte ACK array, so callers get a non-null
        // result for them.
        if (!argMessage.isResponseExpected()) {
            return new byte[] {ACK};
        }

        // Waits for addResponse to queue a frame; if the timeout passes, null is returned to the
        // caller after the warning.
        byte[] response =
            incomingQueue_.poll(argMessage.getResponseTimeoutMillis(), TimeUnit.MILLISECONDS);
        if (response == null) {
            warn("expected response, but none received::",
                 argMessage + "::" + argMessage.getClass().getName());
        }
        return response;
    }

    @Override
    public void serialEvent(SerialPortEvent argEvent) {
        switch (argEvent.getEventType()) {

            case SerialPortEvent.DATA_AVAILABLE:

                // Reads whatever is available, up to 1024 bytes; a frame may span several events,
                // so state__ and messageBuffer_ carry progress between calls.
                byte[] buff = new byte[1024];
                try {
                    if (inputStream_.available() > 0) {
                        int byteCount = inputStream_.read(buff);
                        for (int byteIndex = 0; byteIndex < byteCount; byteIndex++) {
                            byte b = buff[byteIndex];
                            switch (state__) {
                                case INITIAL:
                                    switch (b) {
                                        // STX itself is not buffered, so the LRC computed later
                                        // covers only the bytes after it through ETX.
                                        case STX:
                                            setState(MsgState.IN_MESSAGE);
                                            break;

                                        case ACK:
                                            ackNakQueue_.add(ACK_ARRAY);
                                            break;

                                        case NAK: // this should never be recived unless sent
                                            ackNakQueue_.add(NAK_ARRAY);
                                            break;

                                        // Any other byte outside a frame means the stream is out
                                        // of step: NAK is sent, buffer and input are drained, and
                                        // the rest of this read is dropped by returning.
                                        default:
                                            // Back to sanity
                                            warn("NAKing on index ", byteIndex, " from ",
                                                 new LogMasker(new ByteArray(buff,
                                                         0, byteCount),
                                                         ByteDumpFormat.HEX_PLUS_CHARS),
                                                 "after",
                                                 new LogMasker(messageBuffer_,
                                                       ByteDumpFormat.HEX_PLUS_CHARS));
                                            sendBlind(NAK);
                                            recoverFromCommError();
                                            return;
                                    }
                                    break;

                                case IN_MESSAGE:
                                    messageBuffer_.append(b);
                                    // ETX is appended before the check because isSignatureBlock
                                    // skips the last byte and the LRC covers ETX.
                                    if (b == ETX) {
                                        // If ETX, then verify if this is a signature block
                                        if (!isSignatureBlock(messageBuffer_)) {
                                            // Ok. Not a signature block, so switch
                                            // to expecting the LRC
                                            setState(MsgState.AFTER_ETX);
                                        } else {
                                            trace("detected signature block with ",
                                                  new LogMasker(messageBuffer_,
                                                    ByteDumpFormat.HEX_PLUS_CHARS));
                                            setState(MsgState.IN_SIGNATURE_BLOCK);
                                            // The size comes from the header frame just buffered;
                                            // with 100 coordinates the block ends once the buffer
                                            // holds 224 bytes.
                                            sigBlockSize_ = getSigBlockSize(messageBuffer_);

                                            // Timeout after 10 seconds
                                            sigBlockTimeoutMillis_ =
                                                System.currentTimeMillis() + SIG_BLOCK_TIMEOUT;
                                            // If the header frame already reaches the computed
                                            // size, no further block bytes are awaited and the
                                            // next byte is the LRC.
                                            if (messageBuffer_.length() == sigBlockSize_) {
                                                // It is a very short sig block. So, jump to done.
                                                setState(MsgState.AFTER_SIGNATURE);
                                            }
                                        }
                                    }
                                    break;

                                case IN_SIGNATURE_BLOCK:
                                    messageBuffer_.append(b);
                                    debug("in a signature block with length=",
                                        messageBuffer_.length(),
                                        "; waiting for " + sigBlockSize_);
                                    // Exact equality ends the block; the buffer grows by one byte
                                    // per step, so it cannot pass the size unnoticed.
                                    if (messageBuffer_.length() == sigBlockSize_) {
                                        debug("REACHED BLOCK END\n",
                                              "msg=\"",
                                              new LogMasker(messageBuffer_,
                                                            ByteDumpFormat.UNICODE_STRING),
                                              "\"\n",
                                              new LogMasker(messageBuffer_,
                                                            ByteDumpFormat.HEX_PLUS_CHARS));
                                        setState(MsgState.AFTER_SIGNATURE);
                                    } else {
                                       // The deadline is checked only when another block byte
                                       // arrives; on expiry the partial block is discarded without
                                       // sending NAK.
                                       if (sigBlockTimeoutMillis_ < System.currentTimeMillis()) {
                                           fatal("!!!!SIG BLOCK TIMEOUT!!!!");
                                           recoverFromCommError();
                                           return;
                                       }
                                    }
                                    break;

                                case AFTER_ETX:
                                case AFTER_SIGNATURE:
                                    // The frame is copied and the buffer cleared before the check,
                                    // so the buffer is empty whichever branch follows.
                                    byte[] message = messageBuffer_.toArray();
                                    messageBuffer_.setLength(0);

                                    // b is the byte received after ETX or after the signature
                                    // data, compared with the LRC computed over the buffered
                                    // frame.
                                    byte c = ByteUtils.calculateLRC(message);

                                    if (c != b) {
                                        fatal("LRC mismatch. read: 0x" + Integer.toHexString(b) +
                                              " calculated: 0x" + Integer.toHexString(c) +
                                              "\nmsg:'" + new LogMasker(new ByteArray(message),
                                                                        ByteDumpFormat.UNICODE_STRING) +
                                              "'" + messageBuffer_.toString(ByteDumpFormat.HEX_PLUS_CHARS));
                                        // NAK everything except a signature block that may have
                                        // an irrelevant (to the device) LRC problem.
                                        if (state__ != MsgState.AFTER_SIGNATURE) {
                                            // Send NAK
                                            sendBlind(NAK);
                                            recoverFromCommError();
                                            return;
                                        }
                                    }

                                    // Send ACK
                                    sendBlind(ACK);

                                    // Reached for every frame whose LRC matches, and for signature
                                    // blocks even when it does not, after ACK has been written.
                                    addResponse(message);
                                    setState(MsgState.INITIAL);
                                    break;
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // Any exception, including a failed read, is logged and the remaining bytes of
                    // this event are abandoned, leaving state__ and the buffer as they were.
                    error(ex);
                }
                break;
        }
    }

    @Override
    public void start() throws DeviceException {
        // On first start the configured baudRate (0 if unset) seeds speed_; once a probe succeeds,
        // speed_ keeps the working rate, which determineSpeed uses as the fallback when baudRate
        // is unset.
        if (speed_ == 0) {
            speed_ = getProp("baudRate", 0);
        }
        portName_ = getProp("portName", "COM1");
        try {
            cpi_ = CommPortIdentifier.getPortIdentifier(portName_);
        } catch (NoSuchPortException ex) {
            throw new DeviceException("'"
                                      + portName_
                                      + "' not found",
                                      ex);
        }
        // Milliseconds passed to CommPortIdentifier.open to wait for the port.
        int timeout = getProp("openTimeoutMillis", 60000);
        try {
            serialPort_ =
                (SerialPort) cpi_.open(IngenicoRbaDevice.class.getSimpleName(), timeout);
            inputStream_ = serialPort_.getInputStream();
            outputStream_ = serialPort_.getOutputStream();
        } catch (PortInUseException ex) {
            throw new DeviceException(portName_ +
                                      " could not be opened; it is already in use", ex);
        } catch (IOException ex) {
            throw new DeviceException(portName_ +
                                      " could not be opened", ex);
        }

        try {
            // A TooManyListenersException is only logged, so start carries on and still probes the
            // device.
            serialPort_.addEventListener(this);
        } catch (TooManyListenersException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        // Data events must be on before determineSpeed, because its send calls wait on queues that
        // only serialEvent fills.
        serialPort_.notifyOnDataAvailable(true);
        determineSpeed();
    }

    @Override
    public void stop() {
        // shutdownNow interrupts a running responder job and drops any queued ones before the port
        // is released.
        responderExecutor_.shutdownNow();
        serialPort_.notifyOnDataAvailable(false);
        serialPort_.removeEventListener();
        serialPort_.close();
        inputStream_ = null;
        outputStream_ = null;
        serialPort_ = null;
    }

    protected final <V> V getProp(String argName, V argDefault) {
        return parent_.getProperty(argName, argDefault, false);
    }

    /**
     * Routes a completed frame. The parent's determineResponder returns a job for unsolicited
     * frames; the job runs on the single responder thread, so the serial event thread keeps
     * reading and jobs run one at a time in arrival order. Frames for which it returns null are
     * queued for the send call waiting on them.
     */
    private void addResponse(byte[] r) {
        trace("A["
              + incomingQueue_.size()
              + "]:",
              new LogMasker(r));
        // The responses can be received at Async (unexpected) time or sync, inline with the
        // requests, the processing does not belong here - in the reader thread.
        // See if this is an unsolicited event which should be handled asynchronously
        Runnable responderJob = parent_.determineResponder(this, r);
        if (responderJob == null) {
            // Nope. Just a normal response. Save it for the synchronous requests
            incomingQueue_.add(r);
        } else {
            responderExecutor_.submit(responderJob);
        }
    }

    private void debug(Object ... argMessages) {
        log(Level.DEBUG, argMessages);
    }

    /**
     * Candidates are the configured baudRate (falling back to speed_) if nonzero, then the four
     * fixed rates, so a configured 9600 is tried as 9600, 115200, 19200, 9600, 4800. For each rate
     * it sets the port parameters, sends a parameter message carrying the rate, then online and
     * offline; the first rate where these finish without TimeoutException stays in speed_. A
     * timeout resets speed_ and moves on, with DeviceException once the list is empty; I/O errors
     * and interruption fail at once.
     */
    private void determineSpeed() throws DeviceException {
        List<Integer> speeds = new ArrayList<>();

        Integer desiredSpeed = getProp("baudRate", speed_);

        if (desiredSpeed != 0) {
            speeds.add(desiredSpeed);
        }

        speeds.addAll(getSpeeds());

        while ((speed_ != 0) || !speeds.isEmpty()) {
            speed_ = speeds.remove(0);
            logger_.debug("using baud rate: " + speed_);
            try {
                IMessageFactory messgeFactory = parent_.getMessageFactory();
                setPortParameters(speed_);

                send(messgeFactory.setParameter(15,
                                                32769,
                                                10,
                                                ConfigClass.Public,
                                                String.valueOf(speed_)));

                send(messgeFactory.online());
                send(messgeFactory.offline());

                speeds.clear();
                break;
            } catch (TimeoutException ex) {
                logger_.error(
                    "Failed to communicate with device when using baud rate: "
                    + speed_);
                speed_ = 0;
                if (speeds.isEmpty()) {
                    throw new DeviceException("No response from device", ex);
                }
            } catch (IOException ex) {
                throw new DeviceException(portName_ +
                                   " could not be written", ex);
            } catch (InterruptedException ex) {
                throw new DeviceException("interrupted while reading", ex);
            }
        }
    }

    /**
     * Fallback rates in the order tried, fastest first.
     */
    private List<Integer> getSpeeds() {
        List<Integer> speeds = new ArrayList<>();
        speeds.add(Integer.valueOf(115200));
        speeds.add(Integer.valueOf(19200));
        speeds.add(Integer.valueOf(9600));
        speeds.add(Integer.valueOf(4800));
        return speeds;
    }

    /**
     * Returns the receiver to INITIAL with an empty buffer, so the next STX starts a new frame.
     */
    private void recoverFromCommError() {
        setState(MsgState.INITIAL);
        messageBuffer_.setLength(0);

        // Make sure to consume all remaining in the input buffer.
        // From now, maybe a new COMM error would occur.
        // Applying the same procedure makes things simpler instead of risking
        // feeding unwanted inputs to the state machine.
        try {
            byte[] buff = new byte[1024];
            while (inputStream_.available() > 0) {
                inputStream_.read(buff);
            }
        } catch (Exception ex) {
            logger_.debug("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Writes one control byte outside the retry loop; a write failure is only logged, so the
     * caller's recovery proceeds regardless.
     */
    private void sendBlind(byte argByte) {
        try {
            outputStream_.write(argByte);
        } catch (IOException ex) {
            error(ex);
        }
    }

    /**
     * Sends the whole message up to three times, each time waiting two seconds for an entry on
     * ackNakQueue_. It returns on ACK and retries on NAK, on a multi-byte entry or on no entry, so
     * about six seconds pass before TimeoutException in the worst case.
     */
    private void sendUntilAcked(byte[] argFullMsg)
        throws IOException, InterruptedException, TimeoutException {

        // Invariant: no response should be in the queue at this time,
        // it should be consumed by the caller.
        // Just to make sure, try to consume it if any
        if (incomingQueue_.size() > 0) {
            logger_.error("Found data in the incoming queue before submitting a message to the " +
                          "RBA device.  Will receive and discard it before sending this message.");
            // Only one stale response is removed per call.
            incomingQueue_.poll(10l, TimeUnit.MILLISECONDS); // Discard it
        }
        trace("O:", new LogMasker(argFullMsg));

        for (int tries = 3; tries > 0; tries--) {
            outputStream_.write(argFullMsg);
            byte[] ack = ackNakQueue_.poll(2l, TimeUnit.SECONDS);
            if (ack != null) {
                if (ack.length != 1) {
                    warn("unexpected '", ByteUtils.toString(ack), "'; wanted an ACK");
                } else {
                    if (ack[0] == ACK) {
                        return;
                    }
                }
            }
        }

        throw new TimeoutException("TIMEOUT");
    }

    /**
     * Uses the given rate with dataBits (default 8, EIGHT if the count is unknown), stopBits
     * (default "1") and parity (default "NONE") from device properties. An unsupported combination
     * becomes DeviceException, which determineSpeed does not catch, so the probe ends.
     */
    private void setPortParameters(int argSpeed) throws DeviceException {
        try {
            trace("trying speed ", argSpeed);

            DataBitsType databits =
                DataBitsType.forCount(getProp("dataBits", 8), DataBitsType.EIGHT);
            StopBitsType stopbits =
                StopBitsType.forName(getProp("stopBits", "1"));
            ParityType parity =
                ParityType.forName(getProp("parity", "NONE"));

            serialPort_.setSerialPortParams(argSpeed,
                                            databits.getJcommValue(),
                                            stopbits.getJcommValue(),
                                            parity.getJcommValue());
        } catch (UnsupportedCommOperationException ex) {
            throw new DeviceException("Problem with serial port parameters: " + ex.getMessage(),
                                      ex);
        }
    }

    /**
     * Every state change passes through here, so each transition appears in the debug log.
     */
    private void setState(MsgState s) {
        state__ = s;
        trace("S:", s);
    }

    private void warn(Object ... argMessages) {
        log(Level.WARN, argMessages);
    }

    /**
     * Leading bytes that mark a frame as a possible signature block, compared with the buffer
     * after STX.
     */
    private static final byte[] SIGNATURE_BLOCK_HEADER =
        "29.2000070".getBytes(StandardCharsets.US_ASCII);

    private static final boolean TRACE_DEBUG = false;

    /**
     * Forwards to trace only while the constant TRACE_DEBUG is true.
     */
    private static void traceDebug(Object ... argMessages) {
        if (TRACE_DEBUG) {
            trace(argMessages);
        }
    }
}
