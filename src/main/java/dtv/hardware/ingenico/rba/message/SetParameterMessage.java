/*
 * Builds a "99." parameter write or parses a reply's status from byte 3. The I6XX0 factory also
 * routes replies starting "60." to this parser.
 */
package dtv.hardware.ingenico.rba.message;

/**
 * Set configuration value message.
 */
public class SetParameterMessage extends Message {

  public enum ResponseCode {
    SUCCESSFUL, ERROR, INSUFFICIENT_ERROR, SET_NOT_ALLOWED, UNKNOWN
  }

  private final ResponseCode response_;

  /**
   * '0' through '3' map in order to SUCCESSFUL, ERROR, INSUFFICIENT_ERROR and SET_NOT_ALLOWED; any
   * other byte gives UNKNOWN.
   */
  public SetParameterMessage(byte[] argBa) {
    super(argBa);
    switch (argBa[3]) {
    case '0':
      response_ = ResponseCode.SUCCESSFUL;
      break;
    case '1':
      response_ = ResponseCode.ERROR;
      break;
    case '2':
      response_ = ResponseCode.INSUFFICIENT_ERROR;
      break;
    case '3':
      response_ = ResponseCode.SET_NOT_ALLOWED;
      break;
    default:
      response_ = ResponseCode.UNKNOWN;
      break;
    }
  }

  public SetParameterMessage(int argApplicationNbr, int argFileNbr,
      int argRecordNbr, ConfigClass argClass, String argData) {
    // Fields are FS-separated and the payload ends with FS; e.g. application 1, file 2, record 3
    // give "99.00001", FS, "00002", FS, "003", FS, then "00" plus the class's int value, FS, the
    // data, FS.
    super(bytes("99."
        + int5Format_.format(argApplicationNbr)
        + '\u001c'
        + int5Format_.format(argFileNbr)
        + '\u001c'
        + int3Format_.format(argRecordNbr)
        + '\u001c'
        + "00" + argClass.intValue() + '\u001c' + argData + '\u001c'));

    // Null marks an outgoing message that holds no reply.
    response_ = null;
  }

  public ResponseCode getResponse() {
    return response_;
  }

  @Override
  public String toString() {
    return "SetParameterMessage[" + response_ + "]";
  }
}
