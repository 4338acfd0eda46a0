package dtv.hardware;

import dtv.hardware.types.DtvHardwareEventType;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

/**
 * Represents an event that has occurred and that should be handled.
 */
public class DtvHardwareEvent extends XstEvent implements IDtvHardwareEvent {
    /**
     * Kept apart from the event type so handlers can tell which hardware raised the event.
     */
    private final IHardwareType sourceType_;

    /**
     * Constructor.
     *
     * @param argSourceType
     *            The source of the event.
     * @param eventType
     *            The event.
     * @param argName
     *            The name of the event.
     * @param eventData
     *            The data of the event.
     */
    public DtvHardwareEvent(IHardwareType argSourceType, DtvHardwareEventType eventType, String argName, Object eventData) {
        super(eventType, argName, eventData);
        // The source type is not checked for null and toString prints it as given.
        sourceType_ = argSourceType;
    }

    /**
     * Gets the type of hardware that generated the event.
     *
     * @return The type of hardware.
     */
    @Override
    public IHardwareType getHardwareType() {
        return sourceType_;
    }

    /**
     * The default implementation is getClass().getName() + "[eventtype=" + getType() + ";source=" +
     * sourceType_ + "]"
     *
     * @return The string.
     */
    @Override
    public String toString() {
        // Uses super.getType() so the event type is shown, not the hardware type.
        return getClass().getName() + "[eventtype=" + super.getType() + ";source=" + sourceType_ + "]";
    }
}
