/*
 * Base for every device message. It stores the payload (message code and fields, without framing)
 * as an EncString, and getBytes frames it as STX, payload, ETX and an LRC byte. Static helpers
 * convert Java values to and from ASCII text fields: zero-padded integer formats, amounts in
 * hundredths, and slice/toString for reading received arrays. Subclasses override
 * isResponseExpected and getResponseTimeoutMillis to report whether a reply is expected and how
 * long to wait.
 */
package dtv.hardware.ingenico.rba.message;

import dtv.hardware.ingenico.rba.LogMasker;
import dtv.util.ByteUtils;
import dtv.util.NumberUtils;
import dtv.util.ThreadSafeFormat;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.Format;
import java.util.Arrays;

public abstract class Message {

  static protected final Format int2Format_ = ThreadSafeFormat.getDecimalInstance("00");
  static protected final Format int3Format_ = ThreadSafeFormat.getDecimalInstance("000");
  static protected final Format int4Format_ = ThreadSafeFormat.getDecimalInstance("0000");
  static protected final Format int5Format_ = ThreadSafeFormat.getDecimalInstance("00000");
  static protected final Format int6Format_ = ThreadSafeFormat.getDecimalInstance("000000");

  static protected byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * Scales to hundredths, truncates toward zero via intValue, then left-pads to at least three
   * digits: 1.5 gives "150", 0.05 gives "005", 12.345 gives "1234".
   */
  static protected String convertAmount(BigDecimal amount) {
    BigDecimal scaled = amount.multiply(NumberUtils.HUNDRED);
    String s = String.valueOf(scaled.intValue());
    while (s.length() < 3) {
      s = "0" + s;
    }
    return s;
  }

  static protected BigDecimal convertAmount(byte[] s) {
    return convertAmount(toString(s));
  }

  /**
   * Reads the text as hundredths, so "150" gives 1.50; non-numeric text throws
   * NumberFormatException.
   */
  static protected BigDecimal convertAmount(String s) {
    int iAmount = Integer.parseInt(s);
    return BigDecimal.valueOf(iAmount, 2);
  }

  static protected String slice(byte[] argBa, int offset, int length) {
    return new String(argBa, offset, length, StandardCharsets.US_ASCII);
  }

  static protected String toString(byte[] ba) {
    return new String(ba, StandardCharsets.US_ASCII);
  }

  protected final EncString bytes_;

  protected Message(byte[] ba) {
    this(EncString.valueOf(ba));
  }

  protected Message(EncString payload) {
    this.bytes_ = payload;
  }

  public byte[] getBytes() {
    // The three extra bytes hold STX, ETX and the LRC around the payload.
    byte[] fullMsg = new byte[bytes_.length() + 3];
    int idx = 0;

    fullMsg[idx++] = 2; // STX
    byte[] sens = EncString.getBytes(bytes_);
    System.arraycopy(sens, 0, fullMsg, idx, sens.length);
    // Wipes the plaintext copy taken from the EncString once it sits in the frame.
    Arrays.fill(sens, (byte) 0);
    idx += bytes_.length();
    fullMsg[idx++] = 3; // ETX
    // ETX must already be written here, because the LRC is computed over the frame from index 1,
    // after STX; the result fills the last slot.
    byte lrc = ByteUtils.calculateLRC(fullMsg, 1, idx);
    fullMsg[idx++] = lrc;

    return fullMsg;
  }

  /**
   * Default wait of five seconds; SignatureMessage raises it to 255000.
   */
  public int getResponseTimeoutMillis() {
    return 5000;
  }

  public boolean isResponseExpected() {
    return true;
  }

  @Override
  public String toString() {
    // Logs a masked form of the payload and then wipes the plaintext copy.
    byte[] sens = EncString.getBytes(bytes_);
    String toString = "Message[" + LogMasker.maskForLog(sens) + "]";
    Arrays.fill(sens, (byte) 0);
    return toString;
  }

}
