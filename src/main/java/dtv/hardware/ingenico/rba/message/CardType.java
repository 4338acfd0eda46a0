package dtv.hardware.ingenico.rba.message;

/**
 * Payment type as the terminal codes it: a payment-type message forces one, a BIN lookup is
 * answered with one, and variable 404 holds the customer's choice.
 */
public enum CardType {
  DEBIT("A"), CREDIT("B"), CUSTOMER_CHOICE("0"), INVALID("X");

  /** @return the type with this code, or null for a code not listed */
  public static CardType forCode(String argCode) {
    for (CardType type : values()) {
      // Codes match exactly and case-sensitively; a null code finds no type.
      if (type.alphaCode_.equals(argCode)) {
        return type;
      }
    }
    return null;
  }

  private final String alphaCode_;

  private CardType(String argAlphaCode) {
    alphaCode_ = argAlphaCode;
  }

  public String getAlphaCode() {
    return alphaCode_;
  }
}
