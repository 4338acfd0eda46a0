package dtv.hardware.msr;

import dtv.util.ArrayUtils;
import dtv.util.ByteUtils;
import dtv.util.crypto.EncString;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses the data captured from the MSR device.
 */

public class MsrParser {
    /**
     * Splits track 1 (format "B" + account ^ name ^ data) and track 2 (account = data) into
     * fields. A field set from track 1 is not overwritten by track 2.
     */
    private static final Logger logger_ = LogManager.getLogger(MsrParser.class);

    /**
     * Parses the tracks and creates the appropriate objects for you.
     *
     * @param argTracks the arg tracks
     * @return the msr parser
     */
    public static MsrParser parse(EncString[] argTracks) {
        MsrParser mp = new MsrParser();
        int max;
        // At most four tracks are copied. Missing tracks stay blank.
        if (argTracks.length < 4) {
            max = argTracks.length;
        } else {
            max = 4;
        }

        for (int i = 0; i < max; i++) {
            mp.trackString_[i] = argTracks[i];
        }

        // Track 1 must be parsed before track 2, because track 2 fills only the fields that are
        // still empty.
        mp.parseTrack1Data();
        mp.parseTrack2Data();
        mp.parseTrack3Data();
        mp.parseTrack4Data();
        return mp;
    }

    /**
     * Check to see if this number has a country code..
     *
     * @param argAcct the arg acct
     * @return true, if successful
     */
    private static boolean hasCountryCode(EncString argAcct) {
        byte[] acct = EncString.getBytes(argAcct);
        boolean hasCountryCode;
        // Account numbers starting with "59" are treated as carrying a country code. The copied
        // bytes are zeroed afterwards.
        if ((acct.length > 1) && (acct[0] == '5') && (acct[1] == '9')) {
            hasCountryCode = true;
        } else {
            hasCountryCode = false;
        }
        Arrays.fill(acct, (byte) 0);
        return hasCountryCode;
    }

    private static void zeroize(byte[] argBytes) {
        Arrays.fill(argBytes, (byte) 0);
    }

    private static void zeroize(byte[][] argArrays) {
        for (byte[] bs : argArrays) {
            zeroize(bs);
        }
    }

    /** The track string_. */
    private final EncString[] trackString_ = new EncString[] { EncString.blank(), EncString.blank(), EncString.blank(), EncString.blank(), };

    /** The track1 discretionary string_. */
    private EncString track1DiscretionaryString_ = EncString.blank();

    /** The track2 discretionary string_. */
    private EncString track2DiscretionaryString_ = EncString.blank();

    /** The account number_. */
    private EncString accountNumber_ = EncString.blank();

    /** The service code_. */
    private String serviceCode_ = "";

    /** The title_. */
    private String title_ = "";

    /** The first name_. */
    private String firstName_ = "";

    /** The middle initial_. */
    private String middleInitial_ = "";

    /** The country code_. */
    private String countryCode_ = "";

    /** The surname_. */
    private String surname_ = "";

    /** The suffix_. */
    private String suffix_ = "";

    /** The expiration date_. */
    private String expirationDate_ = "";

    /** The track1 data_. */
    private EncString track1Data_ = EncString.blank();

    /** The track1 discretionary data_. */
    private EncString track1DiscretionaryData_ = EncString.blank();

    /** The track2 data_. */
    private EncString track2Data_ = EncString.blank();

    /** The track2 discretionary data_. */
    private EncString track2DiscretionaryData_ = EncString.blank();

    /** The track3 data_. */
    private EncString track3Data_ = EncString.blank();

    /** The track4 data_. */
    private EncString track4Data_ = EncString.blank();

    /**
     * Get the account number (PAN) form the tracks.
     *
     * @return the account number
     */
    public final EncString getAccountNumber() {
        return accountNumber_;
    }

    /**
     * Returns the country code from the tracks, if present.
     *
     * @return String value
     */
    public final String getCountryCode() {
        return countryCode_;
    }

    /**
     * creditcard expiration date.
     *
     * @return String value
     */
    public final String getExpirationDate() {
        return expirationDate_;
    }

    /**
     * Get the first name form the tracks.
     *
     * @return the first name
     */
    public final String getFirstName() {
        return firstName_;
    }

    /**
     * Get the middle initial form the tracks.
     *
     * @return the middle initial
     */
    public final String getMiddleInitial() {
        return middleInitial_;
    }

    /**
     * Returns the creditcard Service code presented on the cards tracks.
     *
     * @return String credit card service code.
     */
    public final String getServiceCode() {
        return serviceCode_;
    }

    /**
     * Get the suffix form the tracks.
     *
     * @return the suffix
     */
    public final String getSuffix() {
        return suffix_;
    }

    /**
     * Returns the surname (last name) returned from the cards tracks.
     *
     * @return String surname
     */
    public final String getSurname() {
        return surname_;
    }

    /**
     * Returns the title (Mr, Mrs, etc.) returned from the cards tracks.
     *
     * @return String title
     */
    public final String getTitle() {
        return title_;
    }

    /**
     * Returns the data read from track 1.
     *
     * @return track 1 data
     */
    public final EncString getTrack1Data() {
        return track1Data_;
    }

    /**
     * Returns the discrtionary data read from track 1.
     *
     * @return track 1 discretionary (non-cardholder handling) data
     */
    public final EncString getTrack1DiscretionaryData() {
        return track1DiscretionaryData_;
    }

    /**
     * Returns the data read from track 2.
     *
     * @return track 2 data
     */
    public final EncString getTrack2Data() {
        return track2Data_;
    }

    /**
     * Returns the discrtionary data read fro track 2.
     *
     * @return track 2 discretionary (non-cardholders use) data
     */
    public final EncString getTrack2DiscretionaryData() {
        return track2DiscretionaryData_;
    }

    /**
     * Returns the data read from track 3.
     *
     * @return track 3 data
     */
    public final EncString getTrack3Data() {
        return track3Data_;
    }

    /**
     * Returns the data read from track 4.
     *
     * @return track 4 data
     */
    public final EncString getTrack4Data() {
        return track4Data_;
    }

    /**
     * Parses the track1 acct nbr.
     *
     * @param argData the arg data
     */
    private void parseTrack1AcctNbr(byte[] argData) {
        try {
            if ((accountNumber_.length() == 0) && (argData.length > 0)) {
                // Drops the leading format byte 'B' from the first field.
                accountNumber_ = EncString.valueOf(ByteUtils.pack(ArrayUtils.slice(argData, 1, argData.length)));
            }
        } catch (Exception ex) {
            logger_.warn("problem parsing track1", ex);
        }
    }

    /**
     * Parses the track1 data.
     */
    private void parseTrack1Data() {
        try {

            byte[] track = EncString.getBytes(trackString_[0]);

            try {
                // Only track 1 data starting with 'B' is parsed. The raw track is still kept as
                // track1Data_.
                if ((track.length > 0) && (track[0] == 'B')) {
                    byte[][] t1parts = ByteUtils.split(track, (byte) '^');
                    try {
                        if (t1parts.length > 0) {
                            parseTrack1AcctNbr(t1parts[0]);
                        }
                        if (t1parts.length > 1) {
                            parseTrack1Name(t1parts[1]);
                        }
                        if (t1parts.length > 2) {
                            parseTrack1ExpEtc(t1parts[2]);
                        }
                    } finally {
                        zeroize(t1parts);
                    }
                }
            } finally {
                zeroize(track);
            }
        } catch (Exception ex) {
            logger_.warn("problem parsing track1", ex);
        }
        track1Data_ = trackString_[0];
        track1DiscretionaryData_ = track1DiscretionaryString_;
    }

    /**
     * Parses the track1 exp etc.
     *
     * @param argData the arg data
     */
    private void parseTrack1ExpEtc(byte[] argData) {
        try {
            if (expirationDate_.length() == 0) {
                // The first 4 bytes are the expiration date and the next 3 are the service code.
                // Discretionary data starts at offset 4, so it includes the service code. A field
                // shorter than 7 bytes throws and is only logged.
                expirationDate_ = new String(argData, 0, 4, StandardCharsets.UTF_8);
            }
            if (serviceCode_.length() == 0) {
                serviceCode_ = new String(argData, 4, 3, StandardCharsets.UTF_8);
            }
            track1DiscretionaryString_ = EncString.valueOf(argData, 4, argData.length - 4);
        } catch (Exception ex) {
            logger_.warn("problem parsing track1", ex);
        }
    }

    /**
     * Parses the track1 name.
     *
     * @param argData the arg data
     */
    private void parseTrack1Name(byte[] argData) {
        try {
            int lastNameStart;
            int lastEnd;
            if (hasCountryCode(accountNumber_)) {
                // With a country code, the first 3 bytes of the name field hold it and the surname
                // starts after them.
                countryCode_ = new String(argData, 0, 3, StandardCharsets.UTF_8);
                lastNameStart = 3;
            } else {
                lastNameStart = 0;
            }
            int nameDivider = ByteUtils.indexOf(argData, (byte) '/');
            if (nameDivider < 0) {
                lastEnd = argData.length;
            } else {
                lastEnd = nameDivider;
            }
            surname_ = new String(argData, lastNameStart, lastEnd - lastNameStart, StandardCharsets.UTF_8);
            // A '/' at index 0 leaves the surname empty and also skips the given names.
            if (nameDivider > 0) {
                String otherNames =
                    new String(argData, lastEnd + 1, argData.length - (lastEnd + 1), StandardCharsets.UTF_8);

                // Dots become spaces. The remaining words fill first name, middle initial, title
                // and suffix in that order.
                String[] otherNamesArray = otherNames.trim().replace('.', ' ').split(" ");
                if (otherNamesArray.length > 0) {
                    firstName_ = otherNamesArray[0];
                }
                if (otherNamesArray.length > 1) {
                    middleInitial_ = otherNamesArray[1];
                }
                if (otherNamesArray.length > 2) {
                    title_ = otherNamesArray[2];
                }
                if (otherNamesArray.length > 3) {
                    suffix_ = otherNamesArray[3];
                }
            }
        } catch (Exception ex) {
            logger_.warn("problem parsing track1", ex);
        }
    }

    /**
     * Parses the track2 data.
     */
    private void parseTrack2Data() {
        try {
            byte[] track2 = EncString.getBytes(trackString_[1]);
            if (track2.length > 0) {
                int acctExpDivider = ByteUtils.indexOf(track2, (byte) '=');
                int countryCodeEnd;
                if (acctExpDivider < 0) {
                    // Without '=', the whole track 2 replaces the account number, even one taken
                    // from track 1.
                    accountNumber_ = trackString_[1];
                } else {
                    if (accountNumber_.length() == 0) {
                        accountNumber_ = EncString.valueOf(track2, 0, acctExpDivider);
                    }
                    if (hasCountryCode(accountNumber_)) {
                        // The country code takes the 3 bytes after '='. For example, with '=' at
                        // 16 it spans 17 to 19 and the date starts at 20.
                        countryCodeEnd = acctExpDivider + 4;
                        if (countryCode_.length() == 0) {
                            countryCode_ = ByteUtils.asStringSlice(track2, acctExpDivider + 1, countryCodeEnd);
                        }
                    } else {
                        countryCodeEnd = acctExpDivider + 1;
                    }
                    if (expirationDate_.length() == 0) {
                        expirationDate_ = ByteUtils.asStringSlice(track2, countryCodeEnd, countryCodeEnd + 4);
                    }
                    if (serviceCode_.length() == 0) {
                        serviceCode_ = ByteUtils.asStringSlice(track2, countryCodeEnd + 4, countryCodeEnd + 7);
                    }
                    // Discretionary data starts after the date, so it includes the service code,
                    // as in track 1.
                    track2DiscretionaryString_ =
                        EncString.valueOf(track2, countryCodeEnd + 4, track2.length - (countryCodeEnd + 4));
                }

                zeroize(track2);

            }

        } catch (Exception ex) {
            logger_.warn("problem parsing track2", ex);
        }
        track2Data_ = trackString_[1];
        track2DiscretionaryData_ = track2DiscretionaryString_;
    }

    /**
     * Parses the track3 data.
     */
    private void parseTrack3Data() {
        track3Data_ = trackString_[2];
    }

    /**
     * Parses the track4 data.
     */
    private void parseTrack4Data() {
        track4Data_ = trackString_[3];
    }
}
