package dtv.hardware.events;

import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.IHoldsConfigParameters;

/**
 * Interface for events representing responses from special <code>IDtvInput</code>'s.
 *
 * @param <T> The specific type of {@link IInput} that generated the data represented by this input event.
 * @see IDtvInput
 */
public interface IHardwareInputEvent<T extends IInput> extends IXstEvent, IHoldsConfigParameters {

    /**
     * Gets the alternate event.
     *
     * @return if the primary event is rejected, use the alternate event
     */
    public IXstEvent getAlternateEvent();

    /**
     * Gets the {@link IInput} data.
     *
     * @return the {@link IInput} data
     */
    public T getInputData();

    /**
     * Gets the hardware type that <code>this</code> event originated from.
     *
     * @return the hardware type
     */
    public IHardwareType getSourceType();

    /**
     * Sets an event that will be fired if the input originated from a device that does not meet a criteria for
     * acceptance.
     *
     * @param argEvent an alternate event to be used if the input originated from a device that does not meet a
     * criteria for acceptance
     */
    public void setAlternateEvent(IXstEvent argEvent);
}
