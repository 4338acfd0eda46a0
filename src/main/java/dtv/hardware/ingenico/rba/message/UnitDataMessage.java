/*
 * Builds the "07." unit data request, or parses a reply by splitting the text from index 3, minus
 * the final byte, on FS into fields handed to RbaUnitInfo.make.
 */
package dtv.hardware.ingenico.rba.message;

import dtv.hardware.ingenico.rba.RbaUnitInfo;
import dtv.util.StringUtils;

/**
 * Unit data message gives information about the OCR itself.
 */
public class UnitDataMessage extends Message {

  private final RbaUnitInfo unitInfo_;

  public UnitDataMessage() {
    super(bytes("07."));
    // The request builds its unit info from an empty field array.
    unitInfo_ = RbaUnitInfo.make(new String[0]);
  }

  public UnitDataMessage(byte[] argBa) {
    super(argBa);
    // E.g. a 30-byte reply yields 26 characters, indices 3 to 28.
    String s = slice(argBa, 3, argBa.length - 4);
    unitInfo_ = RbaUnitInfo.make(StringUtils.split(s, '\u001c'));
  }

  public RbaUnitInfo getUnitInfo() {
    return unitInfo_;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("UnitDataMessage[").append(unitInfo_).append("]");

    return sb.toString();
  }

}
