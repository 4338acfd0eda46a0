package dtv.hardware.msr;

import dtv.pos.iframework.hardware.AbstractInput;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.CharUtils;
import dtv.util.DateUtils;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import jpos.MSR;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the data read from one card swipe. Every track and the account number are kept as
 * EncString and marked transient, so Java serialization writes only the name, service code and
 * expiry fields. After deserialization those EncString fields are null.
 */
public class MsrSwipe extends AbstractInput implements Serializable {
    //--------------------------------------------------------------------------
    // - Members
    //--------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(MsrSwipe.class);
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private final transient EncString _accountNumber;
    private final String _serviceCode;
    private String _expirationDateString;
    private Date _expirationDate;
    private final String _title;
    private final String _firstName;
    private final String _middleInitial;
    private final String _surname;
    private final String _suffix;
    private final String _fullName;
    private final transient EncString _track1Data;
    private final transient EncString _track1DiscretionaryData;
    private transient EncString _track2Data;
    private transient EncString _track2DiscretionaryData;
    private final transient EncString _track3Data;
    private final transient EncString _track4Data;
    private boolean _isError;
    private final transient EncString _fullTrack1Data;
    private transient EncString _fullTrack2Data;

    //-------------------------------------------------------------------------
    /**
     * Creates an instance from track2 data, with the account number, expiration date and
     * discretionary data parsed
     *
     * @param argTrack2Data raw track2 data
     * @return new {@code MsrSwipe} instance
     */
    public static MsrSwipe makeFromTrack2(char[] argTrack2Data) {
        // Track 2 is taken to be "<account>=<YYMM><rest>". For "123456=2512XYZ", stx is 6, the
        // account is "123456", the expiry is "2512", and the discretionary data is "XYZ".
        int stx = CharUtils.indexOf(argTrack2Data, '=');
        // The account number is the chars before the first '=', so the separator itself is never
        // part of it.
        EncString acctNumber = EncString.valueOf(argTrack2Data, 0, stx);
        // The expiry is the four chars right after the separator, at offsets stx+1 up to but not
        // including stx+5.
        String expDate =
                CharUtils.asStringSlice(argTrack2Data,
                        stx + 1,
                        stx + 5);
        // The single-argument constructor blanks every field first. The lines below then overwrite
        // only the fields that track 2 alone can supply.
        MsrSwipe swipe = new MsrSwipe(acctNumber);
        swipe._expirationDateString = expDate;
        swipe._expirationDate = DateUtils.parseMsrDate(expDate);
        // The track 2 data is rebuilt as account, "=" and expiry only. The discretionary tail is
        // kept separately, and the raw input is kept whole in _fullTrack2Data.
        swipe._track2Data = acctNumber.append("=".concat(expDate).toCharArray());
        int discStart = stx + 5;
        // Everything after the expiry is discretionary. In the example, 13 chars minus a start of
        // 11 gives a length of 3.
        int discLen = argTrack2Data.length - discStart;
        swipe._track2DiscretionaryData = EncString.valueOf(argTrack2Data, discStart, discLen);
        swipe._fullTrack2Data = EncString.valueOf(argTrack2Data);

        return swipe;
    }

    /**
     * Creates an instance from track2 data as a string, with the account number, expiration date
     * and discretionary data parsed
     *
     * @param argTrack2Data raw track2 data
     * @return new {@code MsrSwipe} instance
     */
    @Deprecated
    public static MsrSwipe makeFromTrack2(String argTrack2Data) {
        return makeFromTrack2(argTrack2Data.toCharArray());
    }

    /**
     * Creates an instance from an array of {@code EncString}s
     *
     * @param argSourceType source type of the card reader
     * @param argIsError whether an error exists
     * @param argTracks track data, in track order
     * @return new {@code MsrSwipe} instance
     */
    public static MsrSwipe makeFromTracks(IHardwareType argSourceType,
            boolean argIsError,
            EncString... argTracks) {
        return new MsrSwipe(argSourceType, argIsError, argTracks);
    }

    /**
     * Creates an instance from an array of strings
     *
     * @param argSourceType source type of the card reader
     * @param argIsError whether an error exists
     * @param argTracks track data, in track order
     * @return new {@code MsrSwipe} instance
     */
    @Deprecated
    public static MsrSwipe makeFromTracks(IHardwareType argSourceType,
            boolean argIsError,
            String... argTracks) {
        // Each string is wrapped in order, so the track positions are preserved. A null element
        // would fail on toCharArray.
        EncString[] tracks = new EncString[argTracks.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = EncString.valueOf(argTracks[i].toCharArray());
        }
        return new MsrSwipe(argSourceType, argIsError, tracks);
    }

    /**
     * Creates an instance from an array of {@code EncString}s
     *
     * @param argSourceType source type of the card reader
     * @param argTracks track data, in track order
     * @return new {@code MsrSwipe} instance
     */
    public static MsrSwipe makeFromTracks(IHardwareType argSourceType,
            EncString... argTracks) {
        return makeFromTracks(argSourceType, false, argTracks);
    }

    /**
     * Creates an instance from an array of strings
     *
     * @param argSourceType source type of the card reader
     * @param argTracks track data, in track order
     * @return new {@code MsrSwipe} instance
     */
    @Deprecated
    public static MsrSwipe makeFromTracks(IHardwareType argSourceType,
            String... argTracks) {
        return makeFromTracks(argSourceType, false, argTracks);
    }

    /**
     * Maps a null from the device to one shared zero-length array. Zeroizing that shared array is
     * harmless because it has no elements.
     */
    private static byte[] nonNull(byte[] argValue) {
        if (argValue == null) {
            return EMPTY_BYTE_ARRAY;
        }
        return argValue;
    }

    /**
     * Encodes as UTF-8 so the bytes do not depend on the platform default charset.
     */
    private static byte[] nonNullBytes(String argString) {
        if (argString == null) {
            return new byte[0];
        }
        return argString.getBytes(StandardCharsets.UTF_8);
    }

    private static EncString nonNullEncString(byte[] argBytes) {
        if (argBytes == null) {
            return EncString.blank();
        }
        return EncString.valueOf(argBytes);
    }

    /**
     * This decodes with the platform default charset, unlike nonNullBytes, which always uses
     * UTF-8.
     */
    private static String nonNullString(byte[] argBytes) {
        if (argBytes == null) {
            return "";
        }
        return new String(argBytes);
    }

    /**
     * Overwrites the plaintext buffer so raw track bytes do not linger once they have been
     * wrapped.
     */
    private static void zeroize(byte[] argB) {
        Arrays.fill(argB, (byte)0);
    }

    /**
     * Instantiates a new swipe using the data read from argMsrControl.
     *
     * @param argMsrControl the MSR control to read data from
     * @param argSourceType the {@code IHardwareType} to associate with the
     * swipe
     * @param argTracksToRead bit mask of the tracks to read (1, 2, 4, 8 for tracks 1-4)
     * @param argIsError boolean indicating if this is an error swipe
     * @param argTracksInclDiscrData true if the track data already contains the
     * discretionary data
     * @param argIncludesServiceCode whether the discr data include svc code
     * @param argReadEncryptedTracks whether tracks contain encrypted data
     */
    public MsrSwipe(MSR argMsrControl,
            IHardwareType argSourceType,
            int argTracksToRead,
            boolean argIsError,
            boolean argTracksInclDiscrData,
            boolean argIncludesServiceCode,
            boolean argReadEncryptedTracks) {
        // Each track is read only when its bit is set in argTracksToRead: 1 for track 1, 2 for
        // track 2, 4 for track 3 and 8 for track 4. For example, a mask of 3 reads tracks 1 and 2
        // and leaves tracks 3 and 4 blank.
        super(argSourceType);

        if ((argTracksToRead & 1) == 0) {
            _track1Data = EncString.blank();
            _track1DiscretionaryData = EncString.blank();
        } else {
            byte[] track1DataBytes =
                    nonNull(getTrack1Data(argMsrControl, argReadEncryptedTracks));
            // The try/finally makes the raw bytes get zeroed even if wrapping them throws.
            try {
                _track1Data = nonNullEncString(track1DataBytes);
            } finally {
                zeroize(track1DataBytes);
            }
            _track1DiscretionaryData = getTrack1DiscretionaryData(argMsrControl,
                    argIncludesServiceCode);
        }

        if ((argTracksToRead & 2) == 0) {
            _track2Data = EncString.blank();
            _track2DiscretionaryData = EncString.blank();
        } else {
            byte[] track2DataBytes =
                    nonNull(getTrack2Data(argMsrControl, argReadEncryptedTracks));
            try {
                _track2Data = nonNullEncString(track2DataBytes);
            } finally {
                zeroize(track2DataBytes);
            }
            _track2DiscretionaryData = getTrack2DiscretionaryData(argMsrControl,
                    argIncludesServiceCode);
        }
        // This step must run after tracks 1 and 2 and their discretionary data are set, because it
        // combines them. When the device already includes the discretionary data in the track,
        // appending it again would duplicate it.
        if (argTracksInclDiscrData) {
            _fullTrack1Data = _track1Data;
            _fullTrack2Data = _track2Data;
        } else {
            // The full tracks keep the plain track data followed by its discretionary part.
            _fullTrack1Data = _track1Data.append(_track1DiscretionaryData);
            _fullTrack2Data = _track2Data.append(_track2DiscretionaryData);
        }
        if ((argTracksToRead & 4) == 0) {
            _track3Data = EncString.blank();
        } else {
            byte[] track3DataBytes =
                    nonNull(getTrack3Data(argMsrControl, argReadEncryptedTracks));
            try {
                _track3Data = nonNullEncString(track3DataBytes);
            } finally {
                zeroize(track3DataBytes);
            }
        }

        if ((argTracksToRead & 8) == 0) {
            _track4Data = EncString.blank();
        } else {
            byte[] track4DataBytes =
                    nonNull(getTrack4Data(argMsrControl, argReadEncryptedTracks));
            try {
                _track4Data = nonNullEncString(track4DataBytes);
            } finally {
                zeroize(track4DataBytes);
            }
        }
        // The remaining fields come from the device's own parsed values. Each getter logs a
        // failure and falls back to an empty value rather than throwing.
        _accountNumber = getAccountNumber(argMsrControl);
        _serviceCode = getServiceCode(argMsrControl);
        _expirationDateString = getExpirationDate(argMsrControl);
        // The parsed date is derived from the string read just above, so the two fields describe
        // the same expiry.
        _expirationDate = DateUtils.parseMsrDate(_expirationDateString);
        _title = getTitle(argMsrControl);
        _firstName = getFirstName(argMsrControl);
        _middleInitial = getMiddleInitial(argMsrControl);
        _surname = getSurname(argMsrControl);
        _suffix = getSuffix(argMsrControl);
        _fullName = getFullName(argMsrControl);
        // The caller's error flag is combined with any error set by getAccountNumber.
        _isError = _isError || argIsError;
    }

    /**
     * Protected copy constructor.
     *
     * @param argOther {@code MsrSwipe} instance to copy
     */
    protected MsrSwipe(MsrSwipe argOther) {
        // The EncString and String references are shared with the source, not duplicated. This
        // works because those fields are only reassigned, never mutated, within this class.
        super(argOther.getSourceType());
        _track1Data = argOther._track1Data;
        _track1DiscretionaryData = argOther._track1DiscretionaryData;
        _track2Data = argOther._track2Data;
        _track2DiscretionaryData = argOther._track2DiscretionaryData;
        _fullTrack1Data = argOther._fullTrack1Data;
        _fullTrack2Data = argOther._fullTrack2Data;
        _track3Data = argOther._track3Data;
        _track4Data = argOther._track4Data;
        _accountNumber = argOther._accountNumber;
        _serviceCode = argOther.getServiceCode();
        _expirationDateString = argOther.getExpirationDateString();
        _expirationDate = argOther.getExpirationDate();
        _title = argOther.getTitle();
        _firstName = argOther.getFirstName();
        _middleInitial = argOther.getMiddleInitial();
        _surname = argOther.getSurname();
        _suffix = argOther.getSuffix();
        _fullName = argOther.getFullName();
        _isError = argOther.isError();
    }

    /**
     * Private constructor called by {@link #makeFromTrack2(char[])}
     *
     * @param argAccountNumber the account number
     */
    private MsrSwipe(EncString argAccountNumber) {
        // This constructor is used only by makeFromTrack2, so it has no source type. Every field
        // starts blank or empty, never null, except the expiration Date.
        super(null);
        _accountNumber = argAccountNumber;
        _expirationDate = null;
        _track1Data = EncString.blank();
        _track1DiscretionaryData = EncString.blank();
        _fullTrack1Data = EncString.blank();
        _track2Data = EncString.blank();
        _track2DiscretionaryData = EncString.blank();
        _fullTrack2Data = EncString.blank();
        _track3Data = EncString.blank();
        _track4Data = EncString.blank();
        _serviceCode = "";
        _expirationDateString = "";
        _title = "";
        _firstName = "";
        _middleInitial = "";
        _surname = "";
        _suffix = "";
        _fullName = "";
        _isError = false;
    }

    /**
     * Private constructor called by
     * {@link #makeFromTracks(IHardwareType, boolean, EncString[])} and
     * {@link #makeFromTracks(IHardwareType, boolean, String[])}
     *
     * @param argSourceType source type of the card reader
     * @param argIsError whether an error exists
     * @param argTracks track data, in track order
     */
    private MsrSwipe(IHardwareType argSourceType,
            boolean argIsError,
            EncString[] argTracks) {
        super(argSourceType);

        // argTracks must hold at least one element, because track 1 is read unconditionally. An
        // empty array throws ArrayIndexOutOfBoundsException.
        _track1Data = argTracks[0];
        _fullTrack1Data = argTracks[0];

        // Tracks missing from the end of the array become blank, so callers may pass only the
        // leading tracks.
        if (argTracks.length > 1) {
            _track2Data = argTracks[1];
        } else {
            _track2Data = EncString.blank();
        }
        // Here the caller's tracks are taken as already complete, so the full track data equals
        // the track data.
        _fullTrack2Data = _track2Data;
        _track2DiscretionaryData = EncString.blank();


        if (argTracks.length > 2) {
            _track3Data = argTracks[2];
        } else {
            _track3Data = EncString.blank();
        }

        if (argTracks.length > 3) {
            _track4Data = argTracks[3];
        } else {
            _track4Data = EncString.blank();
        }

        // The name, account, expiry and discretionary fields all come from parsing the same tracks
        // that were stored above.
        MsrParser parsed = MsrParser.parse(argTracks);

        _track1DiscretionaryData = parsed.getTrack1DiscretionaryData();
        _track2DiscretionaryData = parsed.getTrack2DiscretionaryData();
        _accountNumber = parsed.getAccountNumber();
        _serviceCode = parsed.getServiceCode();
        _expirationDateString = parsed.getExpirationDate();
        _expirationDate = DateUtils.parseMsrDate(_expirationDateString);
        _title = parsed.getTitle();
        _firstName = parsed.getFirstName();
        _middleInitial = parsed.getMiddleInitial();
        _surname = parsed.getSurname();
        _suffix = parsed.getSuffix();
        // The full name is built here from the parsed parts, because there is no MSR control to
        // ask.
        _fullName = getFullName(_title, _firstName, _middleInitial, _surname, _suffix);
        _isError = argIsError;
    }

    //--------------------------------------------------------------------------
    // - Methods
    //--------------------------------------------------------------------------
    public EncString getAccountNumber() {
        return _accountNumber;
    }

    /**
     * The account number is the value this input reports as its data.
     */
    @Override
    public EncString getData() {
        return getAccountNumber();
    }

    /**
     * Returns the expiration date as a {@link Date} instance or {@code null}. No day information is
     * contained in the data.
     *
     * @return the expiration date or {@code null}
     */
    public Date getExpirationDate() {
        return _expirationDate;
    }

    /**
     * Returns the expiration date as a string.
     *
     * @return the expiration date as a string
     */
    public String getExpirationDateString() {
        return _expirationDateString;
    }

    /**
     * Returns the first name or a zero length string.
     *
     * @return the first name
     */
    public String getFirstName() {
        return _firstName;
    }

    /**
     * Returns the full name.
     *
     * @return the full name
     */
    public String getFullName() {
        return _fullName;
    }

    public EncString getFullTrack1Data() {
        return _fullTrack1Data;
    }

    public EncString getFullTrack2Data() {
        return _fullTrack2Data;
    }

    /**
     * Returns the middle initial.
     *
     * @return the middle initial
     */
    public String getMiddleInitial() {
        return _middleInitial;
    }

    /**
     * Returns the service code or a zero length string.
     *
     * @return the service code
     */
    public String getServiceCode() {
        return _serviceCode;
    }

    /**
     * Returns the suffix or a zero length string.
     *
     * @return the suffix
     */
    public String getSuffix() {
        return _suffix;
    }

    /**
     * Returns the surname or a zero length string.
     *
     * @return the surname
     */
    public String getSurname() {
        return _surname;
    }

    /**
     * Returns the title field or a zero length string.
     *
     * @return the title
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Returns the track 1 data or a zero length string.
     *
     * @return the track 1 data
     */
    public EncString getTrack1Data() {
        return _track1Data;
    }

    /**
     * Returns the track 1 discretionary data or a zero length string.
     *
     * @return the track 1 discretionary data
     */
    public EncString getTrack1DiscretionaryData() {
        return _track1DiscretionaryData;
    }

    /**
     * Returns the track 2 data or a zero length string.
     *
     * @return the track 2 data
     */
    public EncString getTrack2Data() {
        return _track2Data;
    }

    /**
     * Returns the track 2 discretionary data or a zero length string.
     *
     * @return the track 2 discretionary data
     */
    public EncString getTrack2DiscretionaryData() {
        return _track2DiscretionaryData;
    }

    /**
     * Returns the track 3 data or a zero length string.
     *
     * @return the track 3 data
     */
    public EncString getTrack3Data() {
        return _track3Data;
    }

    /**
     * Returns the track 4 data or a zero length string.
     *
     * @return the track 4 data
     */
    public EncString getTrack4Data() {
        return _track4Data;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isError() {
        return _isError;
    }

    /**
     * Sets the expiration date.
     *
     * @param year the year
     * @param month the month
     */
    public void setExpiration(int year, int month) {


        // The year is reduced to its last two digits. 2025 gives "25", 7 gives "07", and 25 stays
        // "25".
        String exp = "" + year;
        switch (exp.length()) {
        case 1:
            exp = "0" + exp;
            break;
        case 2:
            break;
        default:
            exp = exp.substring(exp.length() - 2);
            break;
        }
        // A zero-padded two-digit month is appended, giving YYMM. Year 2025 and month 3 give
        // "2503". Months outside 1 to 12 are rejected before any field changes.
        switch (month) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            exp += "0" + month;
            break;
        case 10:
        case 11:
        case 12:
            exp += month;
            break;
        default:
            throw new IllegalArgumentException("invalid month");
        }
        _expirationDateString = exp;
        // Both expiry fields are kept in step, as in the constructors.
        _expirationDate = DateUtils.parseMsrDate(_expirationDateString);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(MsrSwipe.class.getSimpleName());

        sb.append(" sourceType=");
        sb.append(getSourceType());

        // The account is reported only by its length, so its digits never reach the log.
        if (_accountNumber == null) {
            sb.append("account=null");
        } else {
            sb.append(",accountLen=");
            sb.append(_accountNumber.length());
        }

        sb.append(",expirationDateString=");
        // The expiry is masked with '*' to the same length, for example "2512" becomes "****". A
        // null value prints as "null".
        if (_expirationDateString == null) {
            sb.append(_expirationDateString);
        } else {
            sb.append(StringUtils.fill('*', _expirationDateString.length()));
        }
        sb.append(",firstName=");
        sb.append(_firstName);
        sb.append(",middleInitial=");
        sb.append(_middleInitial);
        sb.append(",surname=");
        sb.append(_surname);
        sb.append(",title=");
        sb.append(_title);
        sb.append(",suffix=");
        sb.append(_suffix);
        sb.append(",serviceCode=");
        sb.append(_serviceCode);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Builds the full name from the individual name fields.
     *
     * @param argMsr the msr control
     * @return the full name
     */
    protected String getFullName(MSR argMsr) {
        String title = getTitle(argMsr);
        String firstName = getFirstName(argMsr);
        String middleInitial = getMiddleInitial(argMsr);
        String surname = getSurname(argMsr);
        String suffix = getSuffix(argMsr);
        return getFullName(title, firstName, middleInitial, surname, suffix);

    }

    /**
     * The account number comes from the device's parsed field when parse-decode is enabled.
     * Otherwise it is the part of raw track 2 before "=". An empty result, or any failure, sets
     * _isError.
     */
    private EncString getAccountNumber(MSR argMsr) {
        try {
            String result;
            if (argMsr.getParseDecodeData()) {
                result = StringUtils.nonNull(argMsr.getAccountNumber());
            } else {
                String track2 = nonNullString(argMsr.getTrack2Data());
                // the account number precedes the "=" field separator
                int end = track2.indexOf("=");
                // If track 2 has no "=", end is -1, substring throws, and the catch below turns
                // that into a blank account and an error.
                result = track2.substring(0, end);
            }
            if (StringUtils.isEmpty(result)) {
                _isError = true;
            }
            // StringUtils.pack is applied before wrapping, in both branches alike.
            return EncString.valueOf(StringUtils.pack(result).toCharArray());
        } catch (Throwable ex) {
            LOG.warn("problem calling getAccountNumber", ex);
            _isError = true;
            return EncString.blank();
        }
    }

    private String getExpirationDate(MSR argMsr) {
        try {
            return StringUtils.nonNull(argMsr.getExpirationDate());
        } catch (Throwable ex) {
            LOG.warn("problem calling getExpirationDate", ex);
            return "";
        }
    }

    private String getFirstName(MSR argMsr) {
        try {
            return StringUtils.nonNull(argMsr.getFirstName());
        } catch (Throwable ex) {
            LOG.warn("problem calling getFirstName", ex);
            return "";
        }
    }

    /**
     * Joins the non-empty parts in the order title, first, middle, surname and suffix, with single
     * spaces. "Dr", "", "J", "Smith" and "" give "Dr J Smith".
     */
    private String getFullName(String title,
            String firstName,
            String middleInitial,
            String surname,
            String suffix) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(title)) {
            sb.append(title);
            sb.append(" ");
        }
        if (!StringUtils.isEmpty(firstName)) {
            sb.append(firstName);
            sb.append(" ");
        }
        if (!StringUtils.isEmpty(middleInitial)) {
            sb.append(middleInitial);
            sb.append(" ");
        }
        if (!StringUtils.isEmpty(surname)) {
            sb.append(surname);
            sb.append(" ");
        }
        if (!StringUtils.isEmpty(suffix)) {
            sb.append(suffix);
            sb.append(" ");
        }
        // Drops the trailing space left by the last appended part. When every part is empty, the
        // result is "".
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    private String getMiddleInitial(MSR argMsr) {
        try {
            return StringUtils.nonNull(argMsr.getMiddleInitial());
        } catch (Throwable ex) {
            LOG.warn("problem calling getMiddleInitial", ex);
            return "";
        }
    }

    private String getServiceCode(MSR argMsr) {
        try {
            return StringUtils.nonNull(argMsr.getServiceCode());
        } catch (Throwable ex) {
            LOG.warn("problem calling getServiceCode", ex);
            return "";
        }
    }

    private String getSuffix(MSR argMsr) {
        try {
            return StringUtils.nonNull(argMsr.getSuffix());
        } catch (Throwable ex) {
            LOG.warn("problem calling getSuffix", ex);
            return "";
        }
    }

    private String getSurname(MSR argMsr) {
        try {
            return StringUtils.nonNull(argMsr.getSurname());
        } catch (Throwable ex) {
            LOG.warn("problem calling getSurname", ex);
            return "";
        }
    }

    private String getTitle(MSR argMsr) {
        try {
            return StringUtils.nonNull(argMsr.getTitle());
        } catch (Throwable ex) {
            LOG.warn("problem calling getTitle", ex);
            return "";
        }
    }

    private byte[] getTrack1Data(MSR argMsr, boolean argReadEncryptedTracks) {
        try {
            if (argReadEncryptedTracks) {
                return nonNull(argMsr.getTrack1EncryptedData());
            }
            return nonNull(argMsr.getTrack1Data());
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack1Data", ex);
            return EMPTY_BYTE_ARRAY;
        }
    }

    /**
     * When the device's discretionary data lacks the service code, the code is prepended. The
     * result is then service code plus discretionary bytes, in that order.
     */
    private EncString getTrack1DiscretionaryData(MSR argMsr, boolean argIncludesServiceCode) {
        try {
            if (argIncludesServiceCode) {
                return nonNullEncString(argMsr.getTrack1DiscretionaryData());
            }
            // A null service code contributes zero bytes, so only the discretionary data remains.
            return EncString.valueOf(nonNullBytes(argMsr.getServiceCode()))
                    .append(nonNull(argMsr.getTrack1DiscretionaryData()));
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack1DiscretionaryData", ex);
            return EncString.blank();
        }
    }

    private byte[] getTrack2Data(MSR argMsr, boolean argReadEncryptedTracks) {
        try {
            if (argReadEncryptedTracks) {
                return nonNull(argMsr.getTrack2EncryptedData());
            }
            return nonNull(argMsr.getTrack2Data());
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack2Data", ex);
            return EMPTY_BYTE_ARRAY;
        }
    }

    /**
     * This follows the same rule as track 1: prepend the service code unless the device already
     * includes it.
     */
    private EncString getTrack2DiscretionaryData(MSR argMsr, boolean argIncludesServiceCode) {
        try {
            if (argIncludesServiceCode) {
                return nonNullEncString(argMsr.getTrack2DiscretionaryData());
            }
            return EncString.valueOf(nonNullBytes(argMsr.getServiceCode()))
                    .append(nonNull(argMsr.getTrack2DiscretionaryData()));
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack2DiscretionaryData", ex);
            return EncString.blank();
        }
    }

    private byte[] getTrack3Data(MSR argMsr, boolean argReadEncryptedTracks) {
        try {
            if (argReadEncryptedTracks) {
                return nonNull(argMsr.getTrack3EncryptedData());
            }
            return nonNull(argMsr.getTrack3Data());
        } catch (Throwable ex) {
            LOG.warn("problem calling getTrack3Data", ex);
            return EMPTY_BYTE_ARRAY;
        }
    }

    private byte[] getTrack4Data(MSR argMsr, boolean argReadEncryptedTracks) {
        try {
            if (argReadEncryptedTracks) {
                return nonNull(argMsr.getTrack4EncryptedData());
            }
            return nonNull(argMsr.getTrack4Data());
        } catch (Throwable ex) {
            // Track 4 failures are logged at info level, unlike the warn level used for the other
            // tracks.
            LOG.info("problem calling getTrack4Data", ex);
            return EMPTY_BYTE_ARRAY;
        }
    }
}
