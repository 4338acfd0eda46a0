package dtv.hardware.ppad;

import dtv.hardware.events.InputToStringBuilder;
import dtv.hardware.types.JposErrorType;
import dtv.pos.iframework.hardware.AbstractInput;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;

/**
 * An immutable, one-directional repository for PIN-related input provided by a user; typically, that input comes
 * directly from a PINPad device, and contains information about how to authorize a payment amount for by the user.
 */
public class PinEntry extends AbstractInput {

    /** quantity tendered */
    private final BigDecimal amount_;

    /** account number associated with the card */
    private final EncString accountNumber_;

    /** error type reported for this entry */
    private final JposErrorType error_;

    /** track 1 data from the card */
    private final EncString track1Data_;

    /** track 2 data from the card */
    private final EncString track2Data_;

    /** track 3 data from the card */
    private final EncString track3Data_;

    /** track 4 data from the card */
    private final EncString track4Data_;

    /** encrypted PIN */
    private final EncString encryptedPin_;

    /** additional security information from the pin pad */
    private final EncString additionalSecurityInformation_;

    /**
     * Creates a PinEntry. Some of the data's properties may not be set by the producer of the data, in which case this
     * object returns null for those properties
     *
     * @param argSourceType the source of the data
     * @param argData       the data that the PIN pad produced
     */
    public PinEntry(final IHardwareType argSourceType, final PinEntryData argData) {
        super(argSourceType);

        accountNumber_ = argData.getAccountNumber();
        track1Data_ = argData.getTrack1Data();
        track2Data_ = argData.getTrack2Data();
        track3Data_ = argData.getTrack3Data();
        track4Data_ = argData.getTrack4Data();
        amount_ = argData.getAmount();
        encryptedPin_ = argData.getEncryptedPin();
        additionalSecurityInformation_ = argData.getAdditionalSecurityInformation();
        // The fields are copied once at construction and later changes to argData do not affect
        // this entry. Fields never set stay null.
        error_ = argData.getError();
    }

    public EncString getAccountNumber() {
        return (accountNumber_);
    }

    public EncString getAdditionalSecurityInformation() {
        return (additionalSecurityInformation_);
    }

    public BigDecimal getAmount() {
        return (amount_);
    }

    /**
     * Returns the data of this input: the encrypted PIN followed by the additional security information
     *
     * @return the data
     */
    @Override
    public EncString getData() {
        // Appends to a copy of the stored PIN, and throws if encryptedPin_ is null. A null extra
        // value is assumed to add nothing.
        return (encryptedPin_.append(EncString.getBytes(additionalSecurityInformation_)));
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

    /**
     * Returns true if the error is not success, or if the encrypted PIN is empty.
     *
     * @return true iff this represents a failed card entry
     */
    @Override
    public boolean isError() {
        // A SUCCESS entry still counts as failed when the PIN is empty, for example when the
        // device read failed.
        return ((JposErrorType.SUCCESS != error_) || (EncString.isEmpty(encryptedPin_)));
    }

    /**
     * Returns the source type, amount, account number, encrypted PIN and additional security info as a string.
     *
     * @return some readable string
     */
    @Override
    public String toString() {

        InputToStringBuilder sb = new InputToStringBuilder(this);

        sb.append("sourceType", getSourceType());
        sb.append("amount", amount_);
        sb.append("accountNumber", accountNumber_);
        // Both the PIN and the security info go through EncString's own string form. The tracks
        // are left out.
        sb.append("encryptedPin", encryptedPin_);
        sb.append("additionalSecurityInformation", additionalSecurityInformation_);

        return (sb.toString());
    }
}
