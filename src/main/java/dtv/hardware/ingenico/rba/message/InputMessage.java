/*
 * Either parses a received input result or builds an input request. Parsing reads byte 3 as the
 * exit flag, where '0' means COMPLETE and anything else CANCELLED, and takes the entered data from
 * index 4, dropping the last two bytes. Request constructors build "21." plus the first display
 * character, the two-digit minimum and maximum, the prompt and, optionally, FS and a format
 * specifier; their exit type and data stay null.
 */
package dtv.hardware.ingenico.rba.message;

/**
 * Input message to/from OCR.
 */
public class InputMessage extends Message {

  public enum ExitType {
    COMPLETE, CANCELLED
  }

  private final ExitType exitType_;
  private final String data_;

  public InputMessage(byte[] argBa) {
    super(argBa);
    if (argBa[3] == '0') {
      exitType_ = ExitType.COMPLETE;
    } else {
      exitType_ = ExitType.CANCELLED;
    }
    data_ = slice(argBa, 4, (argBa.length - 4) - 2);
  }

  public InputMessage(String argDisplayChar, int argMinimum, int argMaximum,
      String argPrompt) {

    // E.g. display "*", minimum 4, maximum 12 and prompt "PIN" give "21.*0412PIN"; an empty
    // display string makes substring throw StringIndexOutOfBoundsException.
    super(bytes("21." + argDisplayChar.substring(0, 1)
        + int2Format_.format(argMinimum) + int2Format_.format(argMaximum)
        + argPrompt));

    exitType_ = null;
    data_ = null;
  }

  public InputMessage(String argDisplayChar, int argMinimum, int argMaximum,
      String argPrompt, String argFormatSpecifier) {

    super(bytes("21." + argDisplayChar.substring(0, 1)
        + int2Format_.format(argMinimum) + int2Format_.format(argMaximum)
        + argPrompt + '\u001c' + argFormatSpecifier));

    exitType_ = null;
    data_ = null;
  }

  public String getData() {
    return data_;
  }

  public ExitType getExitType() {
    return exitType_;
  }
}
