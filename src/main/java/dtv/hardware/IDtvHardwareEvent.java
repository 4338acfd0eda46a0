package dtv.hardware;

import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

/**
 * Interface to hardware events
 *
 */
public interface IDtvHardwareEvent extends IXstEvent {
    /**
     * Returns the type of hardware associated with this event
     *
     * @return hardware type
     */
    public IHardwareType getHardwareType();
}
