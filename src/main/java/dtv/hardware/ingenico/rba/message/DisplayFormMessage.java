package dtv.hardware.ingenico.rba.message;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shows a form on the terminal ("24.", the form name, then for each field FS, 'T', its id, ',' and
 * its text). The terminal sends the customer's answer later on its own, as "24." and the answer.
 */
public class DisplayFormMessage extends Message {

  /**
   * E.g. form "F" with {2: "b", 1: "a"} gives "24.F", FS, "T1,a", FS, "T2,b".
   */
  private static String format(String argFormName, Map<Integer, String> argFields) {
    StringBuilder sb = new StringBuilder("24.").append(argFormName);
    // The fields go out sorted by id, whatever the order of the given map.
    for (Map.Entry<Integer, String> field : new TreeMap<>(argFields).entrySet()) {
      sb.append('\u001c').append('T').append(field.getKey()).append(',').append(field.getValue());
    }
    return sb.toString();
  }

  private final String answer_;

  public DisplayFormMessage(byte[] argBa) {
    super(argBa);
    // The answer runs from byte 3 to the ETX.
    answer_ = slice(argBa, 3, argBa.length - 4);
  }

  public DisplayFormMessage(String argFormName, Map<Integer, String> argFields) {
    super(bytes(format(argFormName, argFields)));
    // A request holds no answer.
    answer_ = null;
  }

  /** @return the answer the customer gave; null on a request */
  public String getAnswer() {
    return answer_;
  }

  /** The answer does not come as a reply but as a message of its own. */
  @Override
  public boolean isResponseExpected() {
    return false;
  }
}
