/*
 * Builds "10.1" when lines are to be cleared and "10.0" otherwise; no reply is awaited.
 */
package dtv.hardware.ingenico.rba.message;

import dtv.util.ByteUtils;

/**
 * Resets the OCR state.
 */
public class ResetMessage extends Message {

  public ResetMessage(boolean argClearLines) {
    super(bytes("10." + (argClearLines ? "1" : "0")));
  }

  public ResetMessage(byte[] argBa) {
    super(argBa);
  }

  @Override
  public boolean isResponseExpected() {
    return false;
  }

  @Override
  public String toString() {
    // Shows the framed bytes from getBytes, including STX, ETX and LRC, not the payload alone.
    return "ResetMessage[" + ByteUtils.toString(getBytes()) + "]";
  }

}
