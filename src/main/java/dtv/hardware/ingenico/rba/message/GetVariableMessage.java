package dtv.hardware.ingenico.rba.message;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a "variable" of the terminal: the request is "29.00" and the six-digit id; the reply is
 * "29.", a status byte, one byte, the six-digit id and the value up to the ETX. A signature block
 * (variables 700 and up) has binary bytes in its value.
 */
public class GetVariableMessage extends Message {

  private final byte[] value_;

  public GetVariableMessage(int argVariableId) {
    // E.g. variable 404 is requested as "29.00000404".
    super(bytes("29.00" + int6Format_.format(argVariableId)));
    value_ = null;
  }

  public GetVariableMessage(byte[] argBa) {
    super(argBa);
    // The value starts at byte 11; a shorter reply has an empty value.
    int end = argBa.length - 1;
    // The ETX is left out; e.g. "29.", two bytes, six digits, "42" and the ETX gives "42".
    value_ = Arrays.copyOfRange(argBa, Math.min(11, end), end);
  }

  public byte[] valueAsBytes() {
    return value_.clone();
  }

  /** @throws NumberFormatException if the value is not a whole number */
  public int valueAsInt() {
    // Surrounding spaces are allowed; an empty value throws.
    return Integer.parseInt(valueAsString().trim());
  }

  public String valueAsString() {
    return new String(value_, StandardCharsets.US_ASCII);
  }
}
