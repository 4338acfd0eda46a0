/*
 * Builds the "11." status request, or parses a reply of the form "11.nn text", where the two-digit
 * nn selects an RbaState and the text is kept as the message. Codes missing from the table are
 * logged as a warning and give UNKNOWN.
 */
package dtv.hardware.ingenico.rba.message;

import dtv.hardware.ingenico.rba.RbaState;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Status message is a request for the state of the OCR or is the response. It
 * includes the current state and a text status message.
 */
public class StatusMessage extends Message {
  private static final Logger logger_ = Logger.getLogger(StatusMessage.class);

  /**
   * Builds a fresh table on every call, so each parsed reply creates its own map.
   */
  private static Map<String, RbaState> getStateMap() {
    Map<String, RbaState> m = new HashMap<>();
    m.put("00", RbaState.OFFLINE);
    m.put("01", RbaState.SLIDE_CARD);
    m.put("02", RbaState.SELECT_PAYMENT);
    m.put("03", RbaState.ENTER_PIN);
    m.put("04", RbaState.AMOUNT);
    m.put("05", RbaState.PROCESSING);
    m.put("06", RbaState.AUTH_RESULT);
    m.put("07", RbaState.ERROR);
    m.put("08", RbaState.LOADING_LR);
    m.put("09", RbaState.LOADING);
    m.put("10", RbaState.SIG_CAP);
    m.put("11", RbaState.SIG_AVAIL);
    m.put("12", RbaState.CARD_CAPTURE);
    m.put("13", RbaState.CARD_AVAIL);
    m.put("14", RbaState.SELECT_LANGUAGE);

    return m;
  }

  private static RbaState getState(byte[] argBa) {
    Map<String, RbaState> map = getStateMap();

    // The leading "" forces string concatenation; without it the two chars would be added as ints.
    // E.g. bytes '0' and '5' give "05", which maps to PROCESSING.
    String key = "" + (char) argBa[3] + (char) argBa[4];
    RbaState state = map.get(key);
    if (state != null) {
      return state;
    }

    logger_.warn("unknown state '" + key + "'");
    return RbaState.UNKNOWN;
  }

  private final RbaState state_;
  private final String message_;

  public StatusMessage() {
    super(bytes("11."));
    // A request has no state or text yet, so it holds UNKNOWN and null.
    state_ = RbaState.UNKNOWN;
    message_ = null;
  }

  public StatusMessage(byte[] argBa) {
    super(argBa);
    // "11.nn text"
    state_ = getState(argBa);
    // Starts after the two-digit code and leaves off the last byte; a 20-byte reply gives 14
    // characters, indices 5 to 18.
    message_ = slice(argBa, 5, argBa.length - 6);
  }

  public String getMessage() {
    return message_;
  }

  public RbaState getState() {
    return state_;
  }

  @Override
  public String toString() {
    return "StatusMessage[" + state_ + ":" + message_ + "]";
  }
}
