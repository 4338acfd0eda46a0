package dtv.hardware;

import dtv.docbuilding.IPrinterTargetInfo;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.config.HardwareRootConfig;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.IHardwareType;

import jpos.config.JposEntry;

/**
 * Configuration source consulted by the hardware manager when resolving devices, JPOS entries and
 * implementation classes.
 */
public interface IHardwareConfig {

  /**
   * Gets the configuration information.
   * 
   * @return String the configuration information
   */
  String getConfigurationInformation();

  /**
   * Gets the entries for the provided device name.
   * 
   * @param argEntryKey String
   * @return DeviceConfig[]
   */
  DeviceConfig[] getEntries(String argEntryKey);

  /**
   * Returns the force cash drawer value from the root hardware configuration
   * 
   * @return
   */
  boolean getForceCashDrawerClose();

  /**
   * Gets the hardware configuration root.
   * 
   * @return HardwareRootConfig
   */
  HardwareRootConfig getHardwareRoot();

  /**
   * Gets the implementation class for the provided hardware type.
   * 
   * @param argType HardwareType
   * @param argHwTypeMgr IHardwareFamilyTypeMgr
   * @return Class
   */
  Class<?> getImplementationClass(HardwareType<?> argType, IHardwareFamilyTypeMgr argHwTypeMgr);

  /**
   * Get the key to look for in the jpos.xml
   *
   * @param argName String
   * @param argParentDevice String
   * @return String the JPOS registry key
   */
  String getJposEntryKey(String argName, HardwareType<?> argType, String argParentDevice);

  /**
   * Returns the IPrinterTargetInfo for the remote printing target.
   * 
   * @return
   */
  IPrinterTargetInfo getPrintTargetFromRemote();

  /**
   * Whether a printer dialog should be shown, as read from the hardware configuration.
   */
  boolean getShowPrinterDialog();

  /**
   * Whether or not the customer controls the device (it is attached to the customer facing pinapd)
   * 
   * @param argType
   * @return boolean
   */
  boolean isCustomerControlledDevice(IHardwareType argType);

  /**
   * For a varied-name device (such as a controller for LPOS) the JPOS entry
   * name is used.
   *
   * @param argJposEntry String
   * @return JposEntry
   */
  JposEntry lookUpOverrides(String argJposEntry, JposEntry argStartupEntry);

}
