package dtv.hardware;

import dtv.hardware.types.HardwareFamilyType;
import dtv.util.config.IConfigObject;

/**
 * Resolves hardware family types from configuration objects or device class names.
 */
public interface IHardwareFamilyTypeMgr {

  /**
   * Resolves the family type named by a configuration object.
   */
  HardwareFamilyType<? extends IDtvDevice> forName(IConfigObject target);

  /**
   * Convenience method that returns a HardwareFamilyType given a string representation of a class that implements
   * IDtvDevice.
   * 
   * @param argClassName String
   * @return HardwareFamilyType
   */
  HardwareFamilyType<? extends IDtvDevice> forName(String argClassName);

  /**
   * Returns the device type associated by argDeviceClass.
   * 
   * @param <T>
   * @param argClassName String
   * @param argDeviceClass Class&lt;T extends IDtvDevice&gt;
   * @return HardwareFamilyType&lt;T extends IDtvDevice&gt;
   */
  <T extends IDtvDevice> HardwareFamilyType<T> forName(String argClassName, Class<T> argDeviceClass);

  /**
   * All family types known to this manager.
   */
  HardwareFamilyType<? extends IDtvDevice>[] getHardwareFamilyTypes();
}
