package dtv.hardware.ingenico.rba.message;

import dtv.util.StringUtils;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Default message factory. Display lines are terminal variables (LINE_VARIABLE plus the line
 * number) that the terminal shows as soon as they are set, so no display update is needed.
 */
public class Entouch1000MessageFactory implements IMessageFactory {

  /** Variable of the first display line. */
  static final int LINE_VARIABLE = 200;
  /** Variable that takes the register's offset from GMT, as "+hhmm". */
  static final int GMT_OFFSET_VARIABLE = 6;

  @Override
  public Message account(EncString argAccount) {
    // The account stays an EncString; no plain String of it is made here.
    return new Raw(EncString.valueOf("12.").append(argAccount), false);
  }

  @Override
  public Message allowedPayments(int argCardTypes) {
    // The allowed card types go out as a decimal number after "14.".
    return new Raw("14." + argCardTypes, false);
  }

  @Override
  public Message amount(BigDecimal argSubtotal, BigDecimal argTotal) {
    // Subtotal first, then total, separated by FS, each in Message.convertAmount's form.
    return new Raw("13." + Message.convertAmount(argSubtotal) + '\u001c' + Message.convertAmount(argTotal), false);
  }

  @Override
  public Message captureSignature(String argPrompt) {
    return new SignatureMessage(StringUtils.nonNull(argPrompt));
  }

  @Override
  public Message displayAdvertising() {
    return new Raw("30.", false);
  }

  @Override
  public Message displayForm(String argFormName, Map<Integer, String> argFields) {
    return new DisplayFormMessage(argFormName, argFields);
  }

  @Override
  public Message displayLine(int argLine, String argText) {
    return new SetVariableMessage(LINE_VARIABLE + argLine, argText);
  }

  /** Ending a transaction takes the terminal back to its start screen and clears the lines. */
  @Override
  public Message endTransactionMessage() {
    return new ResetMessage(true);
  }

  @Override
  public Message getGMTOffset() {
    // The pattern "xx" gives a sign, hours and minutes, e.g. "-0500"; at UTC it gives "+0000", not
    // "Z".
    return new SetVariableMessage(GMT_OFFSET_VARIABLE, DateTimeFormatter.ofPattern("xx").format(OffsetDateTime.now()));
  }

  @Override
  public Message offline() {
    return new OfflineMessage();
  }

  @Override
  public Message online() {
    return new OnlineMessage("0000", "0000");
  }

  @Override
  public Message paymentType(CardType argPaymentType, BigDecimal argTotal) {
    return new PaymentTypeMessage(argPaymentType, argTotal);
  }

  @Override
  public Message programLoad(String argNumber, byte[] argData) {
    return new ProgramLoadMessage(argNumber, argData);
  }

  @Override
  public Message requestApplicationId() {
    return new ApplicationIdMessage();
  }

  /** The terminal replies with the tracks read (an {@link InformationCardMessage}). */
  @Override
  public Message requestCardRead(String argPrompt) {
    // The prompt is sent as given; a null prompt becomes the text "null".
    return new Raw("23." + argPrompt, true);
  }

  /** The keys are shown as typed. */
  @Override
  public Message requestInput(int argMin, int argMax, String argPrompt) {
    return new InputMessage("0", argMin, argMax, argPrompt);
  }

  /** The keys are shown as '*'. */
  @Override
  public Message requestPassword(int argMin, int argMax, String argPrompt) {
    return new InputMessage("*", argMin, argMax, argPrompt);
  }

  @Override
  public Message requestVariable(int argVariable) {
    return new GetVariableMessage(argVariable);
  }

  /** Back to the start screen; the display lines are kept. */
  @Override
  public Message reset() {
    return new ResetMessage(false);
  }

  @Override
  public Message resetAmount() {
    return new SoftReset(SoftReset.Type.RESET_AMOUNT);
  }

  @Override
  public Message resetCancelPin() {
    return new SoftReset(SoftReset.Type.CANCEL_PIN);
  }

  @Override
  public Message resetCancelSignature() {
    return new SoftReset(SoftReset.Type.CANCEL_SIGNATURE);
  }

  @Override
  public Message resetClearLineItemDisplay() {
    return new SoftReset(SoftReset.Type.CLEAR_LINE_DISPLAY);
  }

  @Override
  public Message resetContinueAction() {
    return new SoftReset(SoftReset.Type.CONTINUE_ACTION);
  }

  @Override
  public Message resetPin() {
    return new SoftReset(SoftReset.Type.RESET_PIN);
  }

  @Override
  public Message resetSignature() {
    return new SoftReset(SoftReset.Type.RESET_SIGNATURE);
  }

  @Override
  public Message resetStopAction() {
    return new SoftReset(SoftReset.Type.STOP_ACTION);
  }

  @Override
  public Message setParameter(int argApplicationNbr, int argGroup, int argIndex, ConfigClass argClass,
      String argData) {
    return new SetParameterMessage(argApplicationNbr, argGroup, argIndex, argClass, argData);
  }

  /** The short form writes a private parameter of application 1. */
  @Override
  public Message setParameter(int argGroup, int argIndex, String argData) {
    return setParameter(1, argGroup, argIndex, ConfigClass.Private, argData);
  }

  @Override
  public Message status() {
    return new StatusMessage();
  }

  /**
   * Picks the message class from the two digits before the '.'; any other reply, or one too short
   * to have them, becomes a plain message. Null gives null.
   */
  @Override
  public Message translateResponse(byte[] argBytes) {
    if (argBytes == null) {
      return null;
    }
    // A reply shorter than "nn." or without the '.' in place is kept as a plain message.
    if ((argBytes.length < 3) || (argBytes[2] != '.')) {
      return new Raw(argBytes);
    }
    // The two bytes are read as US-ASCII, so a byte above 127 matches no listed code.
    switch (new String(argBytes, 0, 2, StandardCharsets.US_ASCII)) {
    case "00":
      return new OfflineMessage(argBytes);
    case "01":
      return new OnlineMessage(argBytes);
    case "02":
      return new ProgramLoadMessage(argBytes);
    case "04":
      return new PaymentTypeMessage(argBytes);
    case "07":
      return new UnitDataMessage(argBytes);
    case "11":
      return new StatusMessage(argBytes);
    case "20":
      return new SignatureMessage(argBytes);
    case "21":
      return new InputMessage(argBytes);
    case "22":
      return new ApplicationIdMessage(argBytes);
    case "23":
      return new InformationCardMessage(argBytes);
    case "28":
      return new SetVariableMessage(argBytes);
    case "29":
      return new GetVariableMessage(argBytes);
    case "60":
      return new LocalConfigWrite(argBytes);
    case "99":
      return new SetParameterMessage(argBytes);
    // Any code not listed comes back as a plain message that expects a response.
    default:
      return new Raw(argBytes);
    }
  }

  @Override
  public Message unitDataRequest() {
    return new UnitDataMessage();
  }

  /** Lines show as soon as they are set, so nothing is sent (null). */
  @Override
  public Message updateDisplay() {
    return null;
  }

  /** A message with no class of its own. */
  private static class Raw extends Message {
    private final boolean responseExpected_;

    Raw(byte[] argBytes) {
      super(argBytes);
      // Received bytes are always taken as expecting a response.
      responseExpected_ = true;
    }

    /**
     * An outgoing body; whether a reply follows is set for each message.
     */
    Raw(EncString argBody, boolean argResponseExpected) {
      super(argBody);
      responseExpected_ = argResponseExpected;
    }

    Raw(String argBody, boolean argResponseExpected) {
      this(EncString.valueOf(argBody), argResponseExpected);
    }

    @Override
    public boolean isResponseExpected() {
      return responseExpected_;
    }
  }
}
