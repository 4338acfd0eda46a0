package dtv.hardware;

import dtv.hardware.types.HardwareType;

/**
 * Defines a hardware device that can serve multiple purposes simultaneously.
 *
 */
public interface IDtvMultiuseDevice extends IDtvDevice {

    /**
     * Adds the use of a device.
     *
     * @param argType the type.
     */
    public void addUse(HardwareType<?> argType);

}
