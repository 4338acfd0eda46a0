package dtv.hardware.ppad;

import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.IValueContainer;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;

/**
 * The default implementation of {@link IPinEntryFactory}
 */
public class DefaultPinEntryFactory
    implements IPinEntryFactory {

    /**
     * the configuration given via {@link #setConfig(IValueContainer)}
     */
    private IValueContainer config_;

    /**
     * Returns a new instance of {@link PinEntry}
     */
    @Override
    public PinEntry make(final IHardwareType argSourceType, final EncString argAccountNumber,
        final EncString[] argTracks, final BigDecimal argAmount, final EncString argEncryptedPin,
        final EncString argAdditionalSecurityInfo) {

        // No error is set, so the entry keeps the SUCCESS default from PinEntryData.
        PinEntryData d = new PinEntryData();

        d.setAccountNumber(argAccountNumber);
        // Missing tracks become blank values, not nulls, when the array is short or null.
        d.setTrack1Data(get(argTracks, 0));
        d.setTrack2Data(get(argTracks, 1));
        d.setTrack3Data(get(argTracks, 2));
        d.setTrack4Data(get(argTracks, 3));
        d.setAmount(argAmount);
        d.setEncryptedPin(argEncryptedPin);
        d.setAdditionalSecurityInformation(argAdditionalSecurityInfo);

        return (new PinEntry(argSourceType, d));
    }

    /**
     * see {@link IPinEntryFactory#setConfig(IValueContainer)}
     */
    @Override
    public void setConfig(IValueContainer argConfig) {
        config_ = argConfig;
    }

    /**
     * Returns the {@link #setConfig(IValueContainer) configuration}
     *
     * @return the configuration
     */
    protected IValueContainer getConfig() {
        return (config_);
    }

    /**
     * Gets the <code>argIndex</code>-th element of <code>argTracks</code>. If the array is null, or the index is
     * out-of-bounds, the return value is {@link EncString#blank()}
     *
     * @param argTracks some array
     * @param argIndex  the element to return
     * @return the element of the array or the empty string
     */
    private EncString get(final EncString[] argTracks, final int argIndex) {
        // A negative index is not guarded. Every caller in this class passes 0 through 3.
        if ((argTracks != null) && (argIndex < argTracks.length)) {
            return (argTracks[argIndex]);
        }

        return (EncString.blank());
    }
}
