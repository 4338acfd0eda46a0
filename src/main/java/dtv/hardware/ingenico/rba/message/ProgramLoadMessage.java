/*
 * Builds "02." plus the terminal serial number followed by the raw data bytes, or parses a reply
 * by taking eight characters from index 3 as the serial number.
 */
package dtv.hardware.ingenico.rba.message;

import dtv.util.ArrayUtils;

/**
 * Program load message to/from the OCR.
 */
public class ProgramLoadMessage extends Message {

  private final String terminalSerialNumber_;

  public ProgramLoadMessage(String argTerminalSerialNumber, byte[] argData) {
    super(ArrayUtils.combine(bytes("02." + argTerminalSerialNumber), argData));
    terminalSerialNumber_ = argTerminalSerialNumber;
  }

  public ProgramLoadMessage(byte[] argBa) {
    super(argBa);
    terminalSerialNumber_ = slice(argBa, 3, 8);
  }

  public String getTerminalSerialNumber() {
    return terminalSerialNumber_;
  }

}
