/*
 * Declares one builder per outgoing device command, each returning a Message that Message.getBytes
 * can frame. It also declares translateResponse, which maps raw received bytes back to a typed
 * Message. In I6XX0MessageFactory, the five-argument setParameter forwards to the three-argument
 * form, and translateResponse returns null for null input.
 */
package dtv.hardware.ingenico.rba.message;

import dtv.util.crypto.EncString;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Interface for factories that generate commands sent to the OCR.
 */
public interface IMessageFactory {

  public Message account(EncString account);

  public Message allowedPayments(int cardTypes);

  public Message amount(BigDecimal subtotal, BigDecimal total);

  public Message captureSignature(String prompt);

  public Message displayAdvertising();

  public Message displayForm(String argFormName, Map<Integer, String> argFields);

  public Message displayLine(int line, String text);

  public Message endTransactionMessage();

  public Message getGMTOffset();

  public Message offline();

  public Message online();

  public Message paymentType(CardType paymentType, BigDecimal total);

  public Message programLoad(String number, byte[] data);

  public Message requestApplicationId();

  public Message requestCardRead(String prompt);

  public Message requestInput(int min, int max, String prompt);

  public Message requestPassword(int min, int max, String prompt);

  public Message requestVariable(int variable);

  public Message reset();

  public Message resetAmount();

  public Message resetCancelPin();

  public Message resetCancelSignature();

  public Message resetClearLineItemDisplay();

  public Message resetContinueAction();

  public Message resetPin();

  public Message resetSignature();

  public Message resetStopAction();

  /**
   * I6XX0MessageFactory ignores applicationNbr and argPublic here and passes group, index and data
   * on to the three-argument form.
   */
  public Message setParameter(int applicationNbr, int group, int index,
      ConfigClass argPublic, String argData);

  /**
   * In I6XX0MessageFactory this builds a LocalConfigWrite: "60." then the four-digit group and
   * index, each followed by a GS character, then the data.
   */
  public Message setParameter(int group, int index, String data);

  public Message status();

  /**
   * Callers get a subclass chosen from the leading message code, e.g. "60." gives
   * SetParameterMessage in the I6XX0 factory.
   */
  public Message translateResponse(byte[] bytes);

  public Message unitDataRequest();

  public Message updateDisplay();
}
