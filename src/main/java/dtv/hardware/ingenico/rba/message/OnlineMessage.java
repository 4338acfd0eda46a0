/*
 * Builds "01." plus application id and parameter id, or parses a reply by taking four characters
 * each from indices 3 and 7 into an RbaAppVersion; the getters and toString read through that
 * version.
 */
package dtv.hardware.ingenico.rba.message;

import dtv.hardware.ingenico.rba.RbaAppVersion;

/**
 * Online request to, or response from, the OCR.
 */
public class OnlineMessage extends Message {

  private final RbaAppVersion version_;

  public OnlineMessage(byte[] argBa) {
    super(argBa);
    version_ = new RbaAppVersion(slice(argBa, 3, 4), slice(argBa, 7, 4));
  }

  public OnlineMessage(String applicationId, String parameterId) {
    // The ids are joined as given with no padding; with four-character ids such as "0123" and
    // "0456" the payload "01.01230456" matches the layout the parsing constructor reads.
    super(bytes("01." + applicationId + parameterId));
    version_ = new RbaAppVersion(applicationId, parameterId);
  }

  public String getApplicationId() {
    return version_.getApplicationId();
  }

  public String getParameterId() {
    return version_.getParameterId();
  }

  public RbaAppVersion getVersion() {
    return version_;
  }

  @Override
  public String toString() {
    return "OnlineMessage[app='" + getApplicationId() + "', param='"
        + getParameterId() + "']";
  }

}
