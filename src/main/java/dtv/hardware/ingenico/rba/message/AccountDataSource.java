package dtv.hardware.ingenico.rba.message;

/**
 * Where the account in a terminal request came from, one byte of the request: swiped on the
 * terminal ('S'), keyed on it ('M') or sent to it by the register ('H').
 */
public enum AccountDataSource {
  SWIPED('S'), KEYED('M'), HOST('H'), UNKNOWN('?');

  /** @return the source coded by the byte at the index; UNKNOWN for any other byte */
  public static AccountDataSource valueOf(byte[] argBytes, int argIndex) {
    // An index outside the array throws. A '?' byte matches UNKNOWN itself, so every unlisted byte
    // also ends as UNKNOWN.
    for (AccountDataSource source : values()) {
      if (source.code_ == argBytes[argIndex]) {
        return source;
      }
    }
    return UNKNOWN;
  }

  private final byte code_;

  private AccountDataSource(char argCode) {
    code_ = (byte) argCode;
  }

  /** @return true when the card was swiped on the terminal itself */
  public boolean isSwipedOnDevice() {
    return this == SWIPED;
  }
}
