package dtv.hardware.ppad;

import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.IValueContainer;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;

/**
 * A factory of {@link PinEntry}-s.
 */
public interface IPinEntryFactory {

    /**
     * Creates a {@link PinEntry} from the given device input.<br>
     * <br>
     * Certain arguments may be null (argAdditionalSecurityInfo for example).
     *
     * @param argSourceType            the non-null originating type of the entry
     * @param argAccountNumber         the non-null account number
     * @param argTracks                non-null track data
     * @param argAmount                non-null tender amount
     * @param argEncryptedPin          non-null encrypted PIN
     * @param argAdditionalSecurityInfo optional additional security information
     * @return a non-null pin entry
     */
    public PinEntry make(final IHardwareType argSourceType, final EncString argAccountNumber,
        final EncString[] argTracks, final BigDecimal argAmount, final EncString argEncryptedPin,
        final EncString argAdditionalSecurityInfo);

    /**
     * Sets the store configuration on the factory.
     *
     * @param argConfig the non-null configuration
     */
    public void setConfig(IValueContainer argConfig);
}
