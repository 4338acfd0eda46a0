/*
 * Builds "15." followed by the reset type's code, e.g. CLEAR_LINE_DISPLAY gives "15.8"; no reply
 * is awaited.
 */
package dtv.hardware.ingenico.rba.message;

/**
 * Soft reset of OCR. Which type of reset must be specified.
 */
public class SoftReset extends Message {
  public enum Type {

    HARD(0), CANCEL_SIGNATURE(1), CANCEL_PIN(2), RESET_AMOUNT(3), RESET_SIGNATURE(
        4), CONTINUE_ACTION(5), STOP_ACTION(6), RESET_PIN(7), CLEAR_LINE_DISPLAY(8);

    /**
     * Every code is a single digit from 0 to 8, so the payload is always four bytes.
     */
    final int code_;

    private Type(int argCode) {
      code_ = argCode;
    }
  }

  private final Type type_;

  public SoftReset(Type argType) {
    super(bytes("15." + argType.code_));
    type_ = argType;
  }

  @Override
  public boolean isResponseExpected() {
    return false;
  }

  @Override
  public String toString() {
    return "SoftResetMessage[" + type_ + "]";
  }

}
