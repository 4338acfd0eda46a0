/*
 * Maps each response outcome to its two-character code; the static getCode treats a null type as
 * DECLINED and so returns "E?".
 */
package dtv.hardware.ingenico.rba.message;

public enum ResponseType {
  APPROVED("A?"), REENTER_PIN("NP"), DECLINED("E?");

  final String code_;

  public static String getCode(ResponseType argType) {
    ResponseType type = (argType == null) ? ResponseType.DECLINED : argType;
    return type.getCode();
  }

  private ResponseType(String argCode) {
    code_ = argCode;
  }

  public String getCode() {
    return code_;
  }
}
