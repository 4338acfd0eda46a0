/*
 * Wraps a JavaPOS MSR control as an input device. onOpen reads configuration properties, and
 * onEnable or enable arm the control: tracks to read, data events, cleared input and
 * parse-decoding. JavaPOS data and error callbacks then turn each swipe into an MsrSwipe posted on
 * this device's eventor. After every data or error callback the input is cleared and the device
 * and data events are re-enabled, so the next swipe can fire. A bit mask of tracks 1 to 4 decides
 * which tracks are copied into encrypted strings, and raw byte arrays from the control are zeroed
 * after copying. A configurable map lets the physical device name choose the hardware type given
 * to each swipe.
 */
package dtv.hardware.msr;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jpos.JposException;
import jpos.MSR;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtvMsr extends AbstractDtvJposDevice<IStateLevelCallback> implements IDtvJposMsr {
    /**
     * Property keys read at open and when tracks are set, through getProperty from the device
     * configuration.
     */
    public static final String DTV_TRACKS_TO_REPORT = "dtvTracksToReport";
    public static final String DTV_TRACKS_TO_READ = "dtvTracksToRead";
    public static final String DTV_TYPE_MAP = "dtvTypeMap";
    public static final String DTV_READ_ENCRYPTED_TRACK_DATA = "dtvReadEncryptedTrackData";
    public static final String DTV_PARSE_DATA = "dtvParseData";
    public static final String DTV_SET_TRACKS_TO_READ_BEFORE_ENABLE = "dtvSetTracksToReadBeforeEnable";
    public static final String DTV_DISCRECTIONARY_DATA_INCLUDES_SERVICE_CODE =
        "dtvDiscrectionaryDataIncludesServiceCode";
    public static final String DTV_TRACKS_INCLUDE_DISCRECTIONARY_DATA = "dtvTracksIncludeDiscrectionaryData";

    private static final Logger LOG = LogManager.getLogger(DtvMsr.class);

    /**
     * Swaps a null array for an empty one, so append still receives an array when a
     * discretionary-data getter returns null.
     */
    private static byte[] nonNullString(byte[] argBytes) {
        return (argBytes == null) ? new byte[0] : argBytes;
    }

    /**
     * Overwrites the control's raw track bytes once they are copied into an EncString, so the card
     * data does not stay in plain arrays.
     */
    private static void zeroize(byte[] argB) {
        Arrays.fill(argB, (byte) 0);
    }

    /**
     * getEventor returns this instance, so routed, completion and cancel events all go through it.
     */
    private final Eventor _events = new DefaultEventor(new EventDescriptor(MSR_EVENTS, this));
    private boolean _tracksInclDiscrData = true;
    private boolean _discrDataIncludesServiceCode = true;
    private boolean _setTracksToReadBeforeEnable;
    private boolean _readEncryptedTracks;
    private final MSR _control;
    // bit mask of tracks 1-4
    private int _tracksToReport = 15;
    private boolean _hasRfidCreditReader;
    private boolean _parseData;
    /**
     * Empty until onOpen calls loadTypeMap, so until then lookupType falls back to the base type.
     */
    private Map<String, HardwareType<?>> _typeMap = Collections.emptyMap();

    /**
     * Instantiates a new dtv msr.
     *
     * @param argHardwareType the arg hardware type
     */
    public DtvMsr(HardwareType<?> argHardwareType) {
        super(argHardwareType, "MSR");
        _control = new MSR();
    }

    // Data
    /*
     * (non-Javadoc)
     * @see jpos.events.DataListener#dataOccurred(jpos.events.DataEvent)
     */
    @Override
    public void dataOccurred(DataEvent argDataEvent) {
        MsrSwipe data;
        try {
            // With parsing on, the four tracks are read here under the report mask and passed to
            // MsrSwipe as encrypted strings. Otherwise MsrSwipe reads the control itself, using
            // the mask and the discretionary-data settings.
            if (_parseData) {
                data = MsrSwipe.makeFromTracks(lookupType(), readTracks());
            } else {
                data = new MsrSwipe(getJposControl(), lookupType(), _tracksToReport, false, _tracksInclDiscrData,
                    _discrDataIncludesServiceCode, _readEncryptedTracks);
            }
            // The routed event carries the swipe after the hardware manager's event discriminator
            // translates it.
            processInputNotificationWorker(
                () -> getEventor()
                    .post(IDtvInputDevice.EVENT_ROUTED_EVENT, getHardwareMgr().getEventDiscriminator().translateEvent(data)));
        } finally {
            // Whether or not the swipe was captured, input is cleared and the device re-enabled
            // so that the next swipe can raise a new event.
            clearInput();
            enableDeviceImpl();
            enableDataEvents();
        }
        // Reached only if building the swipe did not throw, and only after the device has been
        // rearmed.
        _events.post(IDtvInputDevice.INPUT_COMPLETE_EVENT, data);
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.msr.IDtvMsr#disable()
     */
    @Override
    public final void disable() {
        // Each step has its own try, so a failure turning off data events still lets the device
        // itself be disabled. Failures are logged, not thrown.
        if (isPresent()) {
            try {
                getJposControl().setDataEventEnabled(false);
            } catch (Throwable t) {
                JposException ex = toJposException(t);
                getHardwareMgr()
                    .logJposException("problem disabling dataevent on MSR (" + getType().getName() + ")", this, ex);
            }
            try {
                getJposControl().setDeviceEnabled(false);
            } catch (Throwable t) {
                JposException ex = toJposException(t);
                getHardwareMgr().logJposException("problem disabling MSR (" + getType().getName() + ")", this, ex);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.msr.IDtvMsr#enable()
     */
    @Override
    public void enable() {
        if (isPresent()) {
            // Clears stale input before rearming. The helpers log their own failures, and enable
            // does not throw.
            clearInput();
            enableDeviceImpl();
            enableDataEvents();
            enableParse();
        }
    }

    // Error
    /*
     * (non-Javadoc)
     * @see jpos.events.ErrorListener#errorOccurred(jpos.events.ErrorEvent)
     */
    @Override
    public void errorOccurred(ErrorEvent argErrorEvent) {
        MsrSwipe data;
        try {
            // Built like the unparsed swipe in dataOccurred but with true as the fourth argument,
            // then handed with the JavaPOS error to the hardware manager.
            data = new MsrSwipe(getJposControl(), lookupType(), _tracksToReport, true, _tracksInclDiscrData,
                _discrDataIncludesServiceCode, _readEncryptedTracks);
            getHardwareMgr().handleErrorEvent(data, this, argErrorEvent);
        } finally {
            clearInput();
            enableDeviceImpl();
            enableDataEvents();
        }
        // The cancel notification is posted only after the device is rearmed.
        processInputNotificationWorker(() -> getEventor().post(IDtvInputDevice.INPUT_CANCELED_EVENT, data));
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvInputDevice#getEventor()
     */
    @Override
    public Eventor getEventor() {
        return _events;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.msr.IDtvMsr#hasRfidCreditReader()
     */
    @Override
    public boolean hasRfidCreditReader() {
        return _hasRfidCreditReader;
    }

    /**
     * Sets the rfid credit reader.
     *
     * @param argValue the new rfid credit reader
     */
    public void hasRfidCreditReader(boolean argValue) {
        _hasRfidCreditReader = argValue;
    }

    /**
     * Returns null on success, or the converted exception, which is also logged and appended as a
     * message, so each caller decides whether to throw.
     */
    protected JposException enableDataEvents() {
        try {
            getJposControl().setDataEventEnabled(true);
            // AutoDisable false keeps the device enabled after each data event; the callbacks
            // still re-enable it explicitly.
            getJposControl().setAutoDisable(false);
            return null;
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            appendMessage("_errorEnablingDataEvents", ex);
            getHardwareMgr()
                .logJposException("problem enabling msr data events (" + getType().getName() + ")", this, ex);
            return ex;
        }
    }

    @Override
    protected String getHardwareFamilyType() {
        return "MSR";
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.AbstractDtvJposDevice#getJposControl()
     */
    @Override
    protected final MSR getJposControl() {
        return _control;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.AbstractSimpleDtvDevice#onEnable()
     */
    @Override
    protected void onEnable() {
        // Tracks are set here unless onOpen already set them.
        if (!_setTracksToReadBeforeEnable) {
            JposException ex = setTracksToRead();
            if (ex != null) {
                throw new RuntimeException("problem setting tracks to read", ex);
            }
        }
        // The order is data events, then clear input, then parse-decode. The first failing step
        // stops the rest and is rethrown as a RuntimeException wrapping the JposException.
        JposException ex = enableDataEvents();
        if (ex != null) {
            throw new RuntimeException("problem enabling data events", ex);
        } else {
            ex = clearInput();
            if (ex != null) {
                throw new RuntimeException("problem clearing input", ex);
            } else {
                ex = enableParse();
                if (ex != null) {
                    throw new RuntimeException("problem enabling parsing", ex);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.AbstractSimpleDtvDevice#onOpen()
     */
    @Override
    protected void onOpen() {
        // Defaults: both discretionary-data flags are true and the other flags false.
        _tracksInclDiscrData = getProperty(DTV_TRACKS_INCLUDE_DISCRECTIONARY_DATA, true, false);
        _discrDataIncludesServiceCode =
            getProperty(DTV_DISCRECTIONARY_DATA_INCLUDES_SERVICE_CODE, true, false);
        _setTracksToReadBeforeEnable = getProperty(DTV_SET_TRACKS_TO_READ_BEFORE_ENABLE, false, false);
        _parseData = getProperty(DTV_PARSE_DATA, false, false);
        _readEncryptedTracks = getProperty(DTV_READ_ENCRYPTED_TRACK_DATA, false, false);

        // The type map has to be loaded before any swipe, because lookupType reads it.
        loadTypeMap();

        if (_setTracksToReadBeforeEnable) {
            setTracksToRead();
        }
    }

    private JposException clearInput() {
        try {
            getJposControl().clearInput();
            return null;
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            appendMessage("_errorClearingInput", ex);
            getHardwareMgr().logJposException("problem clearing msr input", this, ex);
            return ex;
        }
    }

    private JposException enableParse() {
        try {
            getJposControl().setParseDecodeData(true);
            return null;
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            appendMessage("_errorEnablingDataParse", ex);
            getHardwareMgr().logJposException("problem enabling data parsing (" + getType().getName() + ")", this, ex);
            return ex;
        }
    }

    private EncString getTrack1() {
        // Bit 0 of the report mask gates track 1.
        if ((_tracksToReport & 1) == 0) {
            return EncString.blank();
        }

        EncString bytes = EncString.blank();

        try {
            byte[] track1Data = getJposControl().getTrack1Data();
            if (track1Data != null) {
                bytes = EncString.valueOf(track1Data);
                zeroize(track1Data);
            }
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack1Data", ex);
        }

        // When the track data lacks discretionary data, it is rebuilt by appending the service
        // code (only if the discretionary data does not already hold it) and then the
        // discretionary data. A failed read keeps what was gathered so far.
        if (!_tracksInclDiscrData) {
            try {
                if (!_discrDataIncludesServiceCode) {
                    bytes = bytes.append(StringUtils.nonNull(getJposControl().getServiceCode()).getBytes());
                }
                bytes = bytes.append(nonNullString(getJposControl().getTrack1DiscretionaryData()));
            } catch (Throwable ex) {
                LOG.warn("problem calling getTrack1DiscretionaryData", ex);
            }
        }
        return bytes;
    }

    private EncString getTrack2() {
        if ((_tracksToReport & 2) == 0) {
            return EncString.blank();
        }

        EncString sb = EncString.blank();

        try {
            byte[] track2Data = getJposControl().getTrack2Data();
            if (track2Data != null) {
                sb = sb.append(track2Data);
                zeroize(track2Data);
            }
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack2Data", ex);
        }

        // Same rebuild as track 1, except that a null service code is skipped here.
        if (!_tracksInclDiscrData) {
            try {
                if (!_discrDataIncludesServiceCode) {
                    String serviceCode = getJposControl().getServiceCode();
                    if (serviceCode != null) {
                        sb = sb.append(serviceCode.toCharArray());
                    }
                }
                sb = sb.append(nonNullString(getJposControl().getTrack2DiscretionaryData()));
            } catch (Throwable ex) {
                LOG.warn("problem calling getTrack2DiscretionaryData", ex);
            }
        }
        return sb;
    }

    private EncString getTrack3Data() {
        // Bit 2 gates track 3; null data or a failed read gives blank.
        if ((_tracksToReport & 4) != 0) {
            try {
                byte[] track3Data = getJposControl().getTrack3Data();
                if (track3Data == null) {
                    return EncString.blank();
                } else {
                    EncString results = EncString.valueOf(track3Data);
                    zeroize(track3Data);
                    return results;
                }
            } catch (Throwable ex) {
                LOG.warn("problem calling getTrack3Data", ex);
            }
        }
        return EncString.blank();
    }

    private EncString getTrack4Data() {
        // Bit 3 gates track 4; failures are logged at info level rather than warn.
        if ((_tracksToReport & 8) != 0) {
            try {
                byte[] track4Data = getJposControl().getTrack4Data();
                if (track4Data != null) {
                    EncString results = EncString.valueOf(track4Data);
                    zeroize(track4Data);
                    return results;
                }
            } catch (Throwable ex) {
                LOG.info("problem calling getTrack4Data", ex);
            }
        }
        return EncString.blank();
    }

    private void loadTypeMap() {
        _typeMap = new HashMap<String, HardwareType<?>>();
        String setting = getProperty(DTV_TYPE_MAP, "", false);
        // The setting is pipe-separated pairs of physical name and type name. For example,
        // "A|B|C|D" maps A and C to types derived from B and D. An unpaired last name is skipped,
        // and an empty setting gives an empty map.
        String[] parts = setting.split("\\|");
        int i = 0;

        while (i < (parts.length - 1)) {
            String physicalName = parts[i++];
            String hardwareTypeName = parts[i++];
            _typeMap.put(physicalName, getType().derive(hardwareTypeName));
        }
    }

    private HardwareType<?> lookupType() {
        try {
            // The physical name picks a mapped type. A miss or a JposException falls back to the
            // base type.
            String physicalDeviceName = getJposControl().getPhysicalDeviceName();
            HardwareType<?> type = _typeMap.get(physicalDeviceName);

            if (type != null) {
                return type;
            }
        } catch (JposException ex) {
            LOG.error("CAUGHT EXCEPTION calling getPhysicalDeviceName", ex);
        }
        return super.getType();
    }

    private int parseTracks(String argTrackList) {
        int results = 0;

        for (int i = 0; i < argTrackList.length(); i++) {
            char c = argTrackList.charAt(i);

            // Each digit n adds bit n-1, and other characters are ignored. For example, "1,3"
            // gives 1 + 4 = 5.
            if (Character.isDigit(c)) {
                int t = (c - '0');
                int newTrackValue = (1 << (t - 1));
                results += newTrackValue;
            }
        }
        return results;
    }

    private EncString[] readTracks() {
        // Tracks are passed in order, track 1 first and track 4 last.
        return new EncString[] { getTrack1(), getTrack2(), getTrack3Data(), getTrack4Data(), };
    }

    private JposException setTracksToRead() {
        try {
            String tracksString = getProperty(DTV_TRACKS_TO_READ, (String) null, false);

            // If the property is absent, the device setting and the current mask are left
            // unchanged.
            if (tracksString != null) {
                int tracksToRead = parseTracks(tracksString);
                _tracksToReport = tracksToRead;
                getJposControl().setTracksToRead(tracksToRead);
            }

            // not passed to the device; only limits which tracks are reported
            tracksString = getProperty(DTV_TRACKS_TO_REPORT, (String) null, false);

            // Read after dtvTracksToRead so that it wins. For example, reading "123" with report
            // "2" leaves a mask of 2.
            if (tracksString != null) {
                _tracksToReport = parseTracks(tracksString);
            }

            return null;
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            appendMessage("_errorSettingTracksToRead", ex);
            getHardwareMgr().logJposException("problem setting tracks to read (" + getType().getName() + ")", this, ex);
            return ex;
        }
    }
}
