package dtv.hardware;

import dtv.hardware.config.DeviceConfig;

import java.util.List;
import java.util.Map;

/**
 * The IHardwareHelper interface provides methods for obtaining information about enabled and disabled hardware.
 * It also provides a way to re-apply the hardware config.
 */
public interface IHardwareHelper {
  
  /**
   * Applies pending enable/disable changes to the running hardware.
   */
  void applyConfigChanges();

  /**
   * Discards the cached device configurations.
   */
  void clearHardwareConfigs();

  /**
   * The device configurations currently known to the helper.
   */
  List<DeviceConfig> getConfiguredDeviceList();

  /**
   * Returns the device config that contains the name given
   * 
   * @param name
   * @return
   */
  DeviceConfig getDeviceConfig(String name);

  /**
   * Maps hardware family type constant names to their string values.
   */
  Map<String, String> getHardwareFamilyTypeConstantsMap();

  /**
   * Returns true if the specified device is enabled.
   * 
   * @param name
   * @return
   */
  boolean isHardwareEnabled(String name);

  /**
   * Re-applies the stored device configurations.
   */
  void reapplyConfigs();

  /**
   * Sets enabled/disabled on a the hardware type with the matching name
   * 
   * @param name
   * @param enabled
   */
  void setDeviceEnabled(String name, Boolean enabled);
}
