/*
 * Builds a "04." payment-type request, optionally with an amount, or parses the reply. In the
 * reply, byte 3 is the force result, byte 4 the card type code, and the remaining bytes, minus the
 * last two, the amount in hundredths.
 */
package dtv.hardware.ingenico.rba.message;

import java.math.BigDecimal;

/**
 * Request and/or response for payment type.
 */
public class PaymentTypeMessage extends Message {

  public enum ForceType {

    SUCCESSFUL,
    FAILED,
    CHANGED_CUSTOMER_SELECTION,
    UNKNOWN;

    /**
     * Any byte other than '0', '1' or '2' maps to UNKNOWN instead of throwing.
     */
    static public ForceType valueOf(byte argByte) {
      switch (argByte) {
      case '0':
        return SUCCESSFUL;
      case '1':
        return FAILED;
      case '2':
        return CHANGED_CUSTOMER_SELECTION;
      }
      return UNKNOWN;
    }
  }

  private final ForceType forceType_;
  private final CardType paymentType_;
  /**
   * Not final, because the single-argument constructor leaves it null.
   */
  private BigDecimal amount_;

  public PaymentTypeMessage(byte[] ba) {
    super(ba);
    forceType_ = ForceType.valueOf(ba[3]);
    paymentType_ = CardType.forCode(String.valueOf((char) ba[4]));
    // E.g. an amount slice of "1250" becomes 12.50 through convertAmount.
    amount_ = convertAmount(slice(ba, 5, (ba.length - 5) - 2));
  }

  public PaymentTypeMessage(CardType argPaymentType) {
    // The "0" fills the force-type position ahead of the card type's alpha code.
    super(bytes("04." + "0" + argPaymentType.getAlphaCode()));
    forceType_ = ForceType.UNKNOWN;
    paymentType_ = argPaymentType;
  }

  public PaymentTypeMessage(CardType argPaymentType, BigDecimal argAmount) {
    // E.g. an amount of 12.50 appends "1250" after the alpha code.
    super(bytes("04." + "0" + argPaymentType.getAlphaCode()
        + convertAmount(argAmount)));
    forceType_ = ForceType.UNKNOWN;
    paymentType_ = argPaymentType;
    this.amount_ = argAmount;
  }

  public BigDecimal getAmount() {
    return amount_;
  }

  public ForceType getForceType() {
    return forceType_;
  }

  public CardType getPaymentType() {
    return paymentType_;
  }
}
