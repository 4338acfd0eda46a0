package dtv.hardware.events;

import dtv.hardware.types.HardwareType;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.ParameterConfig;
import dtv.util.crypto.EncString;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the base event that specific input events extend.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractInputEvent<T extends IInput>
        extends XstEvent
        implements IHardwareInputEvent<T> {

    private static final Logger LOG = LogManager.getLogger(AbstractInputEvent.class);

    /** The input that generates this event. */
    protected final T input_;
    private IXstEvent alternateEvent_;
    /**
     * Starts as an immutable empty list, so getParameters() does not return null unless
     * setParameters(null) is called.
     */
    private List<ParameterConfig> parameters_ = Collections.emptyList();

    /**
     * Creates an instance of AbstractInputEvent with the given {@link IInput}.
     *
     * @param argType if the type of this InputEvent
     * @param argInput the input that causes this event
     */
    protected AbstractInputEvent(IXstEventType argType, T argInput) {
        super(argType);
        input_ = argInput;
    }

    @Override
    public final IXstEvent getAlternateEvent() {
        return alternateEvent_;
    }

    /**
     * Retrieves the data for the input that caused this event.
     *
     * @return the data
     */
    public final Object getData() {
        // A null input is allowed: accessors return null, an empty string or a keyboard source
        // type instead of failing.
        if (input_ == null) {
            return null;
        } else {
            return input_.getData();
        }
    }

    @Override
    public T getInputData() {
        return input_;
    }

    /**
     * Retrieves this event's parameters.
     *
     * @return the parameters
     */
    public final List<ParameterConfig> getParameters() {
        return parameters_;
    }

    @Override
    public IHardwareType getSourceType() {
        if (input_ == null) {
            LOG.warn("NULL INPUT!!");
            // Events without input are attributed to the keyboard, and a warning is logged.
            return HardwareType.forUse("KEYBOARD", "KEYBOARD");
        }
        return input_.getSourceType();
    }

    /**
     * Get the input data represented as a String.
     *
     * @return the stringData.
     */
    public String getStringData() {
        if (input_ == null) {
            return "";
        } else {
            // The result is the unmasked value; toString() is the masked view.
            return EncString.getSensitiveData(input_.getData());
        }
    }

    @Override
    public final void setAlternateEvent(IXstEvent argEvent) {
        alternateEvent_ = argEvent;
    }

    /**
     * Stores configuration parameters for this event. It is expected that only configuration code will call
     * this method.
     *
     * @param params the parameters
     */
    public final void setParameters(List<ParameterConfig> params) {
        parameters_ = params;
    }

    /**
     * Returns a string by delegating to {@link #toStringBodyImpl(InputToStringBuilder)}.
     *
     * @return as described
     */
    @Override
    public final String toString() {
        // Final, so every subclass's output passes through InputToStringBuilder, whose EncString
        // overload masks values.
        InputToStringBuilder sb = new InputToStringBuilder(this);

        //Don't allow subclasses to use ToStringBuilder, as it
        //would be easy to forget to mask certain parts of the evt.
        toStringBodyImpl(sb);

        return sb.toString();
    }

    /**
     * Returns {@code true} if all of the values returned by {@link #getData()} should be masked.
     *
     * @return {@code false} by default.
     */
    protected boolean fullyMask() {
        return false;
    }

    /**
     * Override this method to customize the {@code toString()} output.
     *
     * @param sb an {@link InputToStringBuilder} to append your values to.
     */
    protected void toStringBodyImpl(InputToStringBuilder sb) {
        //Simply append out the input directly if it is safe to do so
        if (fullyMask()) {
            // With full masking, only an obscured form of input_.toString() is written. This
            // branch needs a non-null input.
            sb.hide("input", input_.toString());
        } else {
            sb.append("input", input_);
        }

        //Note that we purposefully do _not_ delegate to XstEvent.toString (superclass)
    }

}
