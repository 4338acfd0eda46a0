/*
 * Builds a "60." write of a value into a config group and index, or parses a reply whose status
 * byte at index 3 is kept raw for comparison with the STATUS_ constants.
 */
package dtv.hardware.ingenico.rba.message;

/**
 * Writes a value to local config memory.
 */
public class LocalConfigWrite extends Message {

  public static final byte STATUS_FAIL = '1';
  public static final byte STATUS_SUCCESSFUL = '2';
  public static final byte STATUS_ERROR_INVALID_ID = '3';
  public static final byte STATUS_ERROR_NOT_UPDATED = '4';
  public static final byte STATUS_REJECTED_WRONG_FORMAT = '5';
  public static final byte STATUS_REJECTED_CANNOT_EXECUTE = '6';

  /**
   * Stays 0 on outgoing messages; only the parsing constructor sets it.
   */
  private byte response_ = 0;

  public LocalConfigWrite(byte[] argBa) {
    super(argBa);

    response_ = argBa[3];
  }

  public LocalConfigWrite(int group, int index, String argData) {
    // E.g. group 7, index 12 and data "Y" give "60.0007", GS, "0012", GS, "Y".
    super(bytes("60." + int4Format_.format(group) + '\u001d'
        + int4Format_.format(index) + '\u001d' + argData));
  }

  public byte getResponse() {
    return response_;
  }

  @Override
  public String toString() {
    // Prints the byte as a number, so a '2' status shows as 50.
    return "LocalConfigWrite[" + response_ + "]";
  }

}
