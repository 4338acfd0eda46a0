package dtv.hardware.ingenico.rba.message;

import dtv.hardware.ingenico.rba.RbaAppId;
import dtv.util.StringUtils;

/**
 * Application id request ("22.") and the terminal's reply: "22.", the application name, FS and
 * the application version.
 */
public class ApplicationIdMessage extends Message {

  private final RbaAppId applicationId_;

  public ApplicationIdMessage() {
    // A request carries no id.
    super(bytes("22."));
    applicationId_ = null;
  }

  public ApplicationIdMessage(byte[] argBa) {
    super(argBa);
    // The fields run from byte 3 to the ETX.
    String[] fields = StringUtils.split(slice(argBa, 3, argBa.length - 4), '\u001c');
    // The name is the first field; without an FS the version is empty.
    applicationId_ = new RbaAppId(fields[0], (fields.length > 1) ? fields[1] : "");
  }

  /** @return the id the terminal reported; null on a request */
  public RbaAppId getApplicationId() {
    return applicationId_;
  }

  @Override
  public String toString() {
    // A request prints its id as null.
    return "ApplicationIdMessage[" + ((applicationId_ == null) ? null : applicationId_.toSaved()) + "]";
  }
}
