package dtv.hardware.service.msr;

import dtv.hardware.jcomm.DataBitsType;
import dtv.hardware.jcomm.ParityType;
import dtv.hardware.jcomm.StopBitsType;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.ArrayUtils;
import dtv.util.CharUtils;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;
import jpos.services.MSRService17;

import org.apache.log4j.Logger;

/**
 * JavaPOS MSRService implementation for serial MSR hardware.
 *
 */
public class SerialMsrService extends AbstractMsrService implements MSRService17, SerialPortEventListener {
    private static final Logger logger_ = Logger.getLogger(SerialMsrService.class);
    private static boolean isDebugEnabled_ = logger_.isDebugEnabled();
    private static final byte CR = 0x0d;
    private static final String HARDWARE_NAME = "Generic Serial MSR";
    private static final String HARDWARE_DESCRIPTION = HARDWARE_NAME;

    private final String hardwareName_ = HARDWARE_NAME;
    private String hardwareDescription_ = HARDWARE_DESCRIPTION;
    private boolean isPortOpen_ = false;
    private CommPortIdentifier cpi_;
    private String portName_;
    private SerialPort serialPort_ = null;
    private InputStream inputStream_;
    private final CharBuffer dataBuffer_ = CharBuffer.allocate(256);

    private static final char TRACK1_START = '%';
    private static final char TRACK1_END = '?';
    private static final char TRACK2_START = ';';
    private static final char TRACK2_END = '?';
    private static final char TRACK3_START = '+';
    private static final char TRACK3_END = '?';

    /**
     * Constructs a SerialMsrService.
     *
     * @param argEntry a DtvJposEntry object
     */
    public SerialMsrService(DtvJposEntry argEntry) {
        super(argEntry);
    }


    /** {@inheritDoc} */
    @Override
    protected void doClaim(int argTimeout) throws JposException {

        if (!isPortOpen_) {
            try {
                // Opening blocks up to argTimeout milliseconds; a port held by another owner
                // becomes JposException 102 instead of a stack trace.
                serialPort_ = (SerialPort) cpi_.open("JavaPOS", argTimeout);
                inputStream_ = serialPort_.getInputStream();
            } catch (PortInUseException ex) {
                throw new JposException(
                        102, portName_ + " could not be opened; it is already in use", ex);
            } catch (IOException ex) {
                // The exception built here is not thrown, so a failed getInputStream falls through
                // with inputStream_ possibly unset.
                makeFailedException(ex);
            }

            try {
                // Registration must precede notifyOnDataAvailable, otherwise DATA_AVAILABLE events
                // have no listener to reach.
                serialPort_.addEventListener(this);
            } catch (TooManyListenersException ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
            serialPort_.notifyOnDataAvailable(true);

            try {
                // Each line setting falls back to 9600 baud, 8 data bits, 1 stop bit and no parity
                // when the entry omits it.
                int baud = getProp("baudRate", 9600);
                DataBitsType databits = DataBitsType.forCount(getProp("dataBits", 8), DataBitsType.EIGHT);
                StopBitsType stopbits = StopBitsType.forName(getProp("stopBits", "1"));
                ParityType parity = ParityType.forName(getProp("parity", "NONE"));
                serialPort_.setSerialPortParams(baud, databits.getJcommValue(),
                        stopbits.getJcommValue(), parity.getJcommValue());
            } catch (UnsupportedCommOperationException ex) {
                // A rejected parameter set becomes JposException 106 and leaves isPortOpen_ false,
                // so a later claim tries to open the port again.
                JposException jex = new JposException(JposConst.JPOS_E_ILLEGAL,
                        "Problem with serial port parameters: " + ex.getMessage(), ex);
                jex.initCause(ex);
                serialPort_.notifyOnDataAvailable(false);
                serialPort_.removeEventListener();
                serialPort_.close();
                inputStream_ = null;
                serialPort_ = null;
                throw jex;
            }

            // Set only after every step succeeds; this flag guards both a repeated claim and
            // doRelease.
            isPortOpen_ = true;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventcallbacks) throws JposException {
        // Only the port identifier is resolved at open; the port itself is opened in doClaim, so a
        // device that is opened but not claimed holds no port.
        portName_ = getProp("portName", "COM1");
        try {
            cpi_ = CommPortIdentifier.getPortIdentifier(portName_);
        } catch (NoSuchPortException ex) {
            // An unknown port name fails the open itself rather than waiting for the claim.
            throw makeFailedException(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void doRelease() {
        if (isPortOpen_) {
            // Cleared first so the release runs once even if a later step throws.
            isPortOpen_ = false;
            // Notifications are stopped and the listener removed before close, so no serialEvent
            // can arrive once inputStream_ is nulled.
            serialPort_.notifyOnDataAvailable(false);
            serialPort_.removeEventListener();
            serialPort_.close();
            inputStream_ = null;
            serialPort_ = null;
        }
    }
    
    /**
     * Getter method for the hardware description text.
     *
     * @return the hardware description for this MSR hardware
     */
    protected String getActualHardwareDescription() {
        return hardwareDescription_;
    }
    
    /**
     * Getter method for the hardware name text.
     *
     * @return the hardware name for this MSR hardware
     */
    protected String getActualHardwareName() {
        return HARDWARE_NAME;
    }
    
    /**
     * Getter method for the service description text.
     *
     * @return the service description for this MSR
     */
    protected String getActualServiceDescription() {
        return "MICROS Retail Serial MSR Service";
    }

    /** {@inheritDoc} */
    public void serialEvent(SerialPortEvent argEvent) {
        switch (argEvent.getEventType()) {
            case SerialPortEvent.DATA_AVAILABLE:
                // One read takes at most 1024 bytes; any remaining bytes arrive with a later
                // DATA_AVAILABLE event.
                byte[] buff = new byte[1024];

                try {
                    if (inputStream_.available() > 0) {
                        int byteCount = inputStream_.read(buff);
                        for (int byteIndex = 0; byteIndex < byteCount; byteIndex++) {
                            // CR ends a swipe: the accumulated characters are handed over whole
                            // and the buffer is cleared for the next swipe.
                            if (buff[byteIndex] == CR) {
                                // The backing array is passed directly, so it holds every slot,
                                // with unused ones left as '\0'; msrDataOccurred zeroes this same
                                // shared array when it finishes.
                                msrDataOccurred(dataBuffer_.array());
                                reset(dataBuffer_);
                            } else {
                                // Characters are appended from the current position; more than the
                                // buffer capacity before a CR overflows the buffer, and the
                                // exception is logged below.
                                dataBuffer_.append((char) buff[byteIndex]);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    logger_.error("CAUGHT EXCEPTION", ex);
                }
                break;
            default: break;
        }
    }

    /**
     * This is the real working part of this service. Given data from the serial port that could legitimately be
     * considered track data, this method will parse the data and update the tracks (as appropriate). Before leaving
     * this method, the parameter is passed to zeroize().
     *
     * @param argData the data received from the serial port
     */
    private void msrDataOccurred(char[] argData) {
        try {
            clearInput();
            // Because the array passed in always has the full buffer length, this branch does not trigger for
            // swipes from serialEvent.
            if (argData.length == 0) {
                fireError();
                return;
            }
            char c = argData[0];
            // A line that starts with no track sentinel is taken as a device identification string
            // and added to the hardware description, not reported as a swipe.
            if (c != TRACK1_START && c != TRACK2_START && c != TRACK3_START) {
                hardwareDescription_ = HARDWARE_DESCRIPTION + " (" + new String(argData) + ")";
                return;
            }
            // Swipes that arrive while the device is disabled or unclaimed are dropped without an
            // event, though the input was already cleared above.
            if (!isDeviceEnabled() || !isClaimed()) {
                return;
            }

            /*
			 * This is a track!    Let's find out which track(s) we expect:
			 */
            int tracksToRead = getTracksToRead();
            // Bits 1, 2 and 4 of tracksToRead select tracks 1, 2 and 3; for example, 3 selects
            // tracks 1 and 2.
            boolean[] shouldReadTrack = new boolean[3];
            shouldReadTrack[0] = (tracksToRead & 1) > 0;
            shouldReadTrack[1] = (tracksToRead & 2) > 0;
            shouldReadTrack[2] = (tracksToRead & 4) > 0;
            if (isDebugEnabled_) {
                logger_.debug("track1 expected=" + shouldReadTrack[0] + ",track2 expected=" + shouldReadTrack[1]
                        + ",track3 expected=" + shouldReadTrack[2]);
            }

            char[][] trackData = new char[3][];
            boolean[] foundTrack = new boolean[3];
            boolean[] validTrack = new boolean[3];

            try {
                /*
			     * Examine the incoming data, looking for each track.
			     * Each track will be located by finding the appropriate start and end sentinal characters.  Any data
                 * contained inside the start/end sentinals will be extracted and placed into trackData[], which is
                 * an array of char arrays.
			     */
                int idx = CharUtils.indexOf(argData, TRACK1_START);
                if (idx >= 0) {
                    // All three end sentinels are '?', so the search starts at this track's start
                    // and finds the first '?' after it.
                    int end = CharUtils.indexOf(argData, TRACK1_END, idx);
                    // Characters between the sentinels, both sentinels excluded; for "%AB?", idx
                    // is 0, end is 3, and the slice is "AB".
                    trackData[0] = ArrayUtils.slice(argData, idx+1, end);
                    foundTrack[0] = true;
                } else {
                    trackData[0] = new char[0];
                }

                idx = CharUtils.indexOf(argData, TRACK2_START);
                if (idx >= 0) {
                    int end = CharUtils.indexOf(argData, TRACK2_END, idx);
                    trackData[1] = ArrayUtils.slice(argData, idx+1, end);
                    foundTrack[1] = true;
                } else {
                    trackData[1] = new char[0];
                }

                idx = CharUtils.indexOf(argData, TRACK3_START);
                if (idx >= 0) {
                    int end = CharUtils.indexOf(argData, TRACK3_END, idx);
                    trackData[2] = ArrayUtils.slice(argData, idx+1, end);
                    foundTrack[2] = true;
                } else {
                    trackData[2] = new char[0];
                }

		        /*
		         * At this point, we have extracted each track of data to the trackData[] array.
		         * Now, each expected track will be checked for being exactly the character 'E'. If
                 * so, this indicates an error reading the track, so we'll mark the track invalid.
		         */
                for (int i=0; i<3; i++) {
                    // A track is valid when not requested, invalid when requested but missing, and
                    // invalid when its content is exactly "E".
                    if (!shouldReadTrack[i]) {

			            /*
                         * If it's a track we weren't supposed to read, then we will unconditionally consider it valid:
			             */
                        validTrack[i] = true;
                    } else if (!foundTrack[i]) {

			            /*
                         * We didn't find this data, so we assume it is invalid.
			             */
                        if (isDebugEnabled_) {
                            logger_.debug("track " + (i+1) + " not found");
                        }
                        validTrack[i] = false;
                    } else if (Arrays.equals(trackData[i], new char[]{'E'})) {

			            /*
                         * There was an error reading the real contents of the track, so we mark it
			             * invalid.
			             */
                        validTrack[i] = false;
                    } else {

			            /*
                         * We've found data at the correct place and it's not containing an error
			             * indicator of 'E', so we'll mark it valid.
			             */
                        validTrack[i] = true;
                    }
                }

                /*
                 * If any of the tracks were found to be invalid, then we'll fire an error.
                 */
                if (!validTrack[0] || !validTrack[1] || !validTrack[2]) {
                    if (isDebugEnabled_) {
                        logger_.debug("track1 valid=" + validTrack[0] + ",track2 valid=" + validTrack[1]
                            + ",track3 valid=" + validTrack[2]);
                    }
                    // Any invalid requested track produces one ErrorEvent and no track data is
                    // published.
                    ErrorEvent errorevent = new ErrorEvent(getEventCallbacks().getEventSource(),
                        JposConst.JPOS_E_FAILURE, 0, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR);
                    fireError(errorevent);
                    return;
                }

                /*
                 * Now that we have valid tracks of data, we should rightfully put them in the data slots.
                 * As long as the this operation was not an error condition, the data read from the media will only
                 * be set if the user asked for the track.
                 */
                for (int i=0; i<3; i++) {
                    // Every slot is set, with empty arrays for unrequested tracks, so stale data
                    // from an earlier swipe cannot remain.
                    if (!foundTrack[i] || !validTrack[i] || !shouldReadTrack[i]) {
                        trackData[i] = new char[0];
                    }
                    setTrackString(i+1, trackData[i]);
                }
            } finally {

			    /*
                 * Since the data we've picked up from the MSR is secure, we need to zero out our data whenever we
                 * are done processing.
			     */
                zeroize(trackData);
            }
            // Raised only after the track arrays are zeroed and the track strings are set.
            readComplete();
        } finally {

            /*
             * Since the data we've picked up from the MSR is secure, we need to zero out our data whenever we
             * are done processing.
             */
            zeroize(argData);
        }
    }

    /**
     * This routine is responsible for encapsulating the detail of resetting the dataBuffer that is used during the
     * receipt of data.
     *
     * @param argCb a CharBuffer
     */
    private static void reset(CharBuffer argCb) {
        // Overwrites the whole backing array with '\0' rather than only moving the position, so
        // swipe data does not stay in memory.
        char[] empty = new char[argCb.limit()];
        argCb.rewind();
        argCb.put(empty);
        argCb.rewind();
    }
}
