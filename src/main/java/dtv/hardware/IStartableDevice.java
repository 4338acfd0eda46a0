package dtv.hardware;

/**
 * A <code>IStartableDevice</code> will participate in startup and shutdown of the hardware when it is enabled.
 */
public interface IStartableDevice extends IDtvDevice {

  /**
   * Appends a timeout message specific to this device if it has timed out.
   * 
   * @param argHardwareStartupMessage
   */
  void appendTimeoutMessage(HardwareStartupMessages argHardwareStartupMessage);

  /**
   * @return the startup time out
   */
  int getStartupTimeoutMillis();

  /**
   * Disables this device.
   * 
   * @throws IllegalStateException if a subclass determines that disabling is not appropriate for this instance.
   */
  void setDisabled() throws IllegalStateException;

  /**
   * Shuts down this device.
   */
  void shutdown();

  /**
   * Starts up this device. Startup messages occur through argMessages.
   * 
   * @param argMessages
   */
  boolean startup(IHardwareStartupMessages argMessages);
}
