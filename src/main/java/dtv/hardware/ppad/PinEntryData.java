package dtv.hardware.ppad;

import dtv.hardware.types.JposErrorType;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;

/**
 * A DTO containing arguments to the {@link PinEntry} constructor
 */
public class PinEntryData {

    /**
     * Returns the <code>argTrackNumber</code>-th track from the array data
     *
     * @param argTrackData   an array of track data
     * @param argTrackNumber the 1-based track number
     * @return the track or the empty string.
     */
    private static EncString getTrack(EncString[] argTrackData, int argTrackNumber) {

        // Track numbers are 1-based, so track 1 reads index 0. Out-of-range numbers give blank.
        int idx = argTrackNumber - 1;

        if ((argTrackData != null) && (idx >= 0) && (idx < argTrackData.length)) {
            return (argTrackData[idx]);
        }

        return (EncString.blank());
    }

    /** account number associated with the card */
    private EncString accountNumber_ = null;

    /** track 1 data from the card */
    private EncString track1Data_ = null;

    /** track 2 data from the card */
    private EncString track2Data_ = null;

    /** track 3 data from the card */
    private EncString track3Data_ = null;
    
    /** track 4 data from the card */
    private EncString track4Data_ = null;

    /** quantity tendered */
    private BigDecimal amount_ = null;

    /** encrypted PIN */
    private EncString encryptedPin_ = null;

    /** additional security information from the pin pad */
    private EncString additionalSecurityInformation_;

    /** error type reported for this entry */
    private JposErrorType error_ = JposErrorType.SUCCESS;

    public EncString getAccountNumber() {
        return (accountNumber_);
    }

    public EncString getAdditionalSecurityInformation() {
        return (additionalSecurityInformation_);
    }

    public BigDecimal getAmount() {
        return (amount_);
    }

    public EncString getEncryptedPin() {
        return (encryptedPin_);
    }

    public JposErrorType getError() {
        return (error_);
    }

    public EncString getTrack1Data() {
        return (track1Data_);
    }

    public EncString getTrack2Data() {
        return (track2Data_);
    }

    public EncString getTrack3Data() {
        return (track3Data_);
    }
    
    public EncString getTrack4Data() {
        return (track4Data_);
    }

    public void setAccountNumber(EncString argAccountNumber) {
        accountNumber_ = argAccountNumber;
    }

    public void setAdditionalSecurityInformation(EncString argAdditionalSecurityInformation) {
        additionalSecurityInformation_ = argAdditionalSecurityInformation;
    }

    public void setAmount(BigDecimal argAmount) {
        amount_ = argAmount;
    }

    public void setEncryptedPin(EncString argEncryptedPin) {
        encryptedPin_ = argEncryptedPin;
    }

    public void setError(JposErrorType argError) {
        error_ = argError;
    }

    public void setTrack1Data(EncString argTrack1Data) {
        track1Data_ = argTrack1Data;
    }

    public void setTrack2Data(EncString argTrack2Data) {
        track2Data_ = argTrack2Data;
    }

    public void setTrack3Data(EncString argTrack3Data) {
        track3Data_ = argTrack3Data;
    }

    public void setTrack4Data(EncString argTrack4Data) {
        track4Data_ = argTrack4Data;
    }

    public void setTrackData(EncString[] argTrackData) {
        setTrack1Data(getTrack(argTrackData, 1));
        setTrack2Data(getTrack(argTrackData, 2));
        setTrack3Data(getTrack(argTrackData, 3));
        setTrack4Data(getTrack(argTrackData, 4));
    }
}
