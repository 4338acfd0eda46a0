package dtv.hardware;

import dtv.hardware.startup.StartupMessageType;
import dtv.i18n.IFormattable;

import jpos.JposException;

/**
 * Collects messages raised while devices start up.
 */
public interface IHardwareStartupMessages {

  /**
   * This gets the addDialogMessage for the messages UIProperty
   * 
   * @param argMessage String
   * @param argStartupMessageType StartupMessageType
   */
  void addDialogMessage(String argMessage, StartupMessageType argStartupMessageType);

  /**
   * Appends a message attributed to a device; the JPOS overload also records the exception.
   */
  void appendMessage(IDtvDevice argDevice, String argMessage);

  void appendMessage(IDtvJposDevice argDevice, String argMessage, JposException argJposException);

  void appendMessage(IFormattable argMessage);
}
