package dtv.pos.iframework.hardware;

import dtv.util.crypto.EncString;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of device input. {@link #toString()} does not show the data.
 */
public abstract class AbstractInput implements IInput, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Held as EncString; toString here leaves it out, so logging an input does not show the data.
     */
    private final EncString data_;
    private final IHardwareType<?> sourceType_;
    private final boolean isError_;
    private final Map<String, ?> additionalInformation_;

    /**
     * For subclasses that provide the data themselves.
     * @param argSourceType the kind of device
     */
    protected AbstractInput(IHardwareType<?> argSourceType) {
        // data_ stays null, so getData returns null unless the subclass overrides it.
        this(null, argSourceType, false, null);
    }

    /**
     * @param argData the data read
     * @param argSourceType the kind of device
     * @param argIsError true for a failed read
     * @param argAdditionalInformation further information by name, or null
     */
    protected AbstractInput(EncString argData, IHardwareType<?> argSourceType, boolean argIsError,
            Map<String, ?> argAdditionalInformation) {
        data_ = argData;
        sourceType_ = argSourceType;
        isError_ = argIsError;
        // Stored as given, not copied. With a null map every lookup returns null instead of
        // failing.
        additionalInformation_ = argAdditionalInformation;
    }

    @Override
    public EncString getData() {
        return data_;
    }

    @Override
    public IHardwareType<?> getSourceType() {
        return sourceType_;
    }

    @Override
    public boolean isError() {
        return isError_;
    }

    @Override
    public Object getAdditionalInformation(String argInformationKey) {
        return (additionalInformation_ == null) ? null : additionalInformation_.get(argInformationKey);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[source=" + sourceType_ + ";error=" + isError_ + "]";
    }
}
