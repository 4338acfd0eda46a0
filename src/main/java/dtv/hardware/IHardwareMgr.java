package dtv.hardware;

import dtv.docbuilding.IPrinterTargetInfo;
import dtv.hardware.cashdrawer.IDtvCashDrawer;
import dtv.hardware.cashdrawer.IpCashDrawerException;
import dtv.hardware.custdisplay.IDtvCustDisplay;
import dtv.hardware.electronicjournal.IDtvElectronicJournal;
import dtv.hardware.fiscal.IDtvFiscalDevice;
import dtv.hardware.inputrules.IEventDiscriminator;
import dtv.hardware.labelprinting.config.elements.ILabel;
import dtv.hardware.lights.IDtvLights;
import dtv.hardware.micr.IDtvMicr;
import dtv.hardware.micr.MicrRead;
import dtv.hardware.msr.IDtvJposMsr;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.posprinting.IDtvPosPrinter;
import dtv.hardware.posprinting.IPosPrintStation;
import dtv.hardware.posprinting.PageBreakException;
import dtv.hardware.posprinting.PosPrinterException;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.ppad.IDtvJposPinPad;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.ppad.PinEntry;
import dtv.hardware.question.IDtvQuestionDevice;
import dtv.hardware.scale.IDtvPricingScaleDevice;
import dtv.hardware.sigcap.IDtvJposSigCap;
import dtv.hardware.sigcap.IDtvSigCap;
import dtv.hardware.sigcap.ISignature;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.xst.dao.ctl.IIpCashDrawerDevice;

import java.io.IOException;
import java.util.List;

import jpos.JposException;
import jpos.events.ErrorEvent;

/**
 * Implementations of this interface are responsible for managing the hardware devices.
 */
public interface IHardwareMgr {

  /**
   * @return the IpCashdrawersPresent
   */
  boolean areIpCashDrawersPresent();

  /**
   * 
   * @param <T> the requested device class
   * @param argClass the requested device class
   * @param argHwFamilyType the hardware family type specified
   * @return the new device instance
   */
  <T extends IDtvDevice> T createDevice(Class<T> argClass, HardwareType<?> argHwFamilyType);

  /**
   * Finds IP cash drawer devices and returns them as data objects.
   */
  List<IIpCashDrawerDevice> discover();

  /**
   * Notifies listeners of a status change on the given device.
   */
  void fireStatusUpdateEvent(IDtvDevice argDevice, DtvHardwareEventType argHardwareEventType);

  IDtvCashDrawer getActiveCashdrawer();

  IDtvPricingScaleDevice getActiveScale();

  /**
   * Returns a device instance of first device listed for the specified type.
   * 
   * @return the device
   */
  IDtvCustDisplay getCustDisplay();

  /**
   * 
   * @param <T> the requested device class
   * @param argType the hardware family type specified
   * @param argClass the requested device class
   * @return the device
   */
  <T extends IDtvDevice> T getDevice(HardwareType<?> argType, Class<T> argClass);

  /**
   * Get the list of devices configured for the given key, starting them if necessary.
   * <p>
   * It should never be necessary to call this method directly; it is provided in case you have to communicate directly
   * with jpos, or are testing implementations of JposControlInstance (aka actual JposControl instances). Calling this
   * method has implications regarding assumptions related to the number and availability of instances for a particular
   * logical name.
   * 
   * @param argHardwareType the hardware family type specified
   * @return the device instances
   */
  IDtvDevice[] getDevices(final String argHardwareType);

  /**
   * 
   * @param <T> the requested device class
   * @param argHardwareType the hardware type specified
   * @param argClass the requested device class
   * @return the device instances
   */
  <T extends IDtvDevice> T[] getDevices(String argHardwareType, Class<T> argClass);

  /**
   * This method returns a value reflecting the current presence/absence of a document in a document handling device.
   * 
   * @return DocumentPresent
   */
  boolean getDocumentPresent();

  /**
   * Returns the electronic journal for the given device type.
   */
  IDtvElectronicJournal getElectronicJournal(String argDeviceType);

  IEventDiscriminator getEventDiscriminator();

  /**
   * Returns the fiscal device for the given type.
   */
  IDtvFiscalDevice getFiscalPrinter(String argType);

  IHardwareConfig getHardwareConfig();

  /**
   * Thread group in which hardware worker threads run.
   */
  ThreadGroup getHardwareThreadGroup();

  /**
   * Returns a device instance of first device listed for the specified type.
   * 
   * @return the device
   */
  IDtvLights getLights();

  /**
   * Returns the MICR device.
   */
  IDtvMicr getMicr();

  /**
   * @return the ppad device. returns the configured device or first listed device that can be instantiated.
   */
  IDtvPinPad getPinPad();

  /**
   * 
   * @return the printer station
   */
  IDtvPosPrinter getPOSPrinter(String argStationId);

  /**
   * Reads a value previously saved with storeProperty.
   */
  Object getProperty(String argKey);

  /**
   * Returns a device instance of the first listed device for the question device
   * 
   * @return
   */
  IDtvQuestionDevice getQuestionDevice();

  /**
   * Logger that records receipt output as text.
   */
  IRcptLogger getRcptLogger();

  /**
   * 
   * @param argHardwareType the hardware type specified
   * @return the list selectable
   */
  List<IHardwareType> getSelectableHardwareList(IHardwareType argHardwareType);

  /**
   * Returns a device instance of first device listed for the specified type.
   * 
   * @return the device
   */
  IDtvSigCap getSigCap();

  /**
   * Error handlers, one per kind of input the device was collecting when the error event arrived.
   */
  void handleErrorEvent(ISignature argSignature, IDtvJposSigCap argSigCap, ErrorEvent argEvent);

  void handleErrorEvent(MicrRead argMicrRead, IDtvMicr argMicr, ErrorEvent argEvent);

  void handleErrorEvent(MsrSwipe argMsrRead, IDtvJposMsr argMsr, ErrorEvent argEvent);

  void handleErrorEvent(PinEntry argPinEntry, IDtvPinPad argDevice, ErrorEvent errorEvent);

  /**
   * Handles a JPOS failure on a pin pad.
   */
  void handleJposException(IDtvJposPinPad argDevice, JposException argException);

  /**
   * Handles a JPOS failure on a print station; may rethrow it as a PosPrinterException.
   */
  void handleJposException(IPosPrintStation argStation, JposException argException) throws PosPrinterException;

  /**
   * Returns true if the customer-controlled ppad should be used for this device.
   * 
   * @param argHardwareTypeName
   * @return
   */
  boolean hasCustomerControlledDevice(final String argHardwareTypeName);

  /**
   * @param argType the hardware type specified
   * @return true if the specified type has a list of devices
   */
  boolean hasDeviceList(IHardwareType argType);

  /**
   * @return true if a bio device exists
   */
  boolean isBiometricDevicePresent();

  /**
   * Whether or not the customer controls the device (it is attached to the customer facing pinapd)
   * 
   * @param argType the hardware type specified
   * @return boolean
   */
  boolean isCustomerControlledDevice(IHardwareType argType);

  /**
   * @return Whether or not a fiscal printer is enabled
   */
  boolean isFiscalPrinterPresent();

  /**
   * @return whether or not a scale is present
   */
  boolean isScalePresent();

  /**
   * @return whether or not a signature capture device is present
   */
  boolean isSigCapPresent();

  /**
   * Whether the given print target can currently take output.
   */
  boolean isTargetAvailable(IPrinterTargetInfo argTarget);

  /**
   * Logs a JPOS failure, optionally with a context string naming the operation.
   */
  void logJposException(IDtvJposDevice argDevice, JposException argException);

  void logJposException(String argContext, IDtvJposDevice argDevice, JposException argException);

  void print(List<ILabel> argLabelList) throws IOException;

  /**
   * Prints a receipt stack; argHeader selects whether header output is included.
   */
  void print(RcptStack argStack, PageBreakException argPageBreak, boolean argHeader);

  /**
   * Reloads the IP cash drawer list.
   */
  void reloadCashdrawers();

  /**
   * Restart all configured hardware devices and return information describing status.
   * 
   * @return the messages describing the status of devices after starting.
   */
  HardwareStartupMessages restart();

  /**
   * Restarts all devices using a replacement configuration.
   */
  HardwareStartupMessages restart(IHardwareConfig argNewConfig);

  /**
   * Selects the active cash drawer by name; an unknown name raises IllegalArgumentException.
   */
  IDtvCashDrawer setActiveCashdrawer(String argCashdrawerName) throws IllegalArgumentException;

  void setDocumentPresent(boolean argDocumentPresent);

  /**
   * Shuts the hardware down; argForceShutdown asks that it proceed without waiting.
   */
  void shutdown(boolean argForceShutdown);

  void startup(IHardwareConfig argConfig);

  /**
   * Stores a value to be read back with getProperty.
   */
  void storeProperty(String argKey, Object argValue);

  /**
   * @param argIpCashdrawer
   * @param argErrorCause
   * @param argTransactionAmount
   * @throws IpCashDrawerException
   */
  void updateIpCashdrawer(IIpCashDrawerDevice argIpCashdrawer, String argErrorCause, long argTransactionAmount)
      throws IpCashDrawerException;

  /**
   * Blocks until pending print output finishes; a page break surfaces as PageBreakException.
   */
  void waitForPrintCompletion() throws PosPrinterException, PageBreakException;

  /**
   * Wait for startup to complete, possibly failing to do so.
   * 
   * @return the startup messages associated with this invocation of the initialization or
   *     null if this method was invoked prior to the initialization of hardware
   */
  HardwareStartupMessages waitForStartupComplete();

  /**
   * Like waitForStartupComplete, polling at the given interval in milliseconds.
   */
  HardwareStartupMessages waitForStartupComplete(int argStartupPollMillis);

}
