/*
 * Builds the "00.0000" offline request, or parses a reply whose bytes 3 to 6 are mapped to an
 * OfflineReason by getReason.
 */
package dtv.hardware.ingenico.rba.message;

/**
 * Offline request to, or response from, the OCR.
 */
public class OfflineMessage extends Message {
  public enum OfflineReason {
    NO_ERRORS, DEVICE_NOT_UNDERSTOOD, REQUEST_NOT_UNDERSTOOD, REQUEST_NOT_VALID, UNKNOWN
  }

  private final OfflineReason reason_;

  /**
   * Examples: "0000" gives NO_ERRORS, "0001" or "02xx" REQUEST_NOT_VALID, "08xx"
   * DEVICE_NOT_UNDERSTOOD, "10xx" REQUEST_NOT_UNDERSTOOD, and anything else UNKNOWN. A "00" code
   * reads up to index 6, so the reply needs at least seven bytes.
   */
  static private OfflineReason getReason(byte[] argBytes) {
    switch (argBytes[3]) {
    case '0': {
      switch (argBytes[4]) {
      case '0':
        if ((argBytes[5] == '0') && (argBytes[6] == '0'))
          return OfflineReason.NO_ERRORS;
        return OfflineReason.REQUEST_NOT_VALID;
      case '2':
        return OfflineReason.REQUEST_NOT_VALID;
      case '8':
        return OfflineReason.DEVICE_NOT_UNDERSTOOD;
      }
      // Without this break, an unmatched second byte would fall into case '1' and be tested again.
      break;
    }
    case '1':
      switch (argBytes[4]) {
      case '0':
        return OfflineReason.REQUEST_NOT_UNDERSTOOD;
      }
      break;
    }
    return OfflineReason.UNKNOWN;
  }

  public OfflineMessage() {
    super(bytes("00.0000"));
    // The outgoing request reports NO_ERRORS because no reply has been read.
    reason_ = OfflineReason.NO_ERRORS;
  }

  public OfflineMessage(byte[] argBytes) {
    super(argBytes);
    reason_ = getReason(argBytes);
  }

  public OfflineReason getReason() {
    return reason_;
  }

  @Override
  public String toString() {
    return "OfflineMessage[" + reason_ + "]";
  }
}
