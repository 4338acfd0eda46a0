/*
 * Builds a "28.11" request carrying a six-digit variable id and its data, or parses a reply in
 * which byte 3 is the status and characters 5 to 10 hold the variable id.
 */
package dtv.hardware.ingenico.rba.message;

/**
 * Sets value of a "variable" on the OCR.
 */
public class SetVariableMessage extends Message {

  public enum Status {
    SUCCESS, ERROR, INSUFFICIENT_MEMORY, INVALID_ID, NO_DATA, UNKNOWN
  }

  private final Status status_;
  private final int variableId_;

  public SetVariableMessage(byte[] argBa) {
    super(argBa);
    // Status codes start at '2'; '0', '1' and anything above '6' give UNKNOWN.
    switch (argBa[3]) {
    case '2':
      status_ = Status.SUCCESS;
      break;
    case '3':
      status_ = Status.ERROR;
      break;
    case '4':
      status_ = Status.INSUFFICIENT_MEMORY;
      break;
    case '5':
      status_ = Status.INVALID_ID;
      break;
    case '6':
      status_ = Status.NO_DATA;
      break;
    default:
      status_ = Status.UNKNOWN;
      break;
    }
    // Characters 5-10 hold the variable id.
    variableId_ = Integer.parseInt(slice(argBa, 5, 6));
  }

  public SetVariableMessage(int argVariableId, String argData) {
    // E.g. id 42 and data "ABC" give "28.11000042ABC".
    super(bytes("28." + "11" + int6Format_.format(argVariableId) + argData));
    // Null marks an outgoing request that holds no reply status.
    status_ = null;
    variableId_ = argVariableId;
  }

  public Status getStatus() {
    return status_;
  }

  @Override
  public String toString() {
    return "SetVariableMessage[id=" + variableId_ + ";result=" + status_ + "]";
  }

}
