package dtv.hardware.ingenico.rba.message;

import dtv.util.ArrayUtils;
import dtv.util.ByteUtils;
import dtv.util.crypto.EncString;

import java.nio.charset.StandardCharsets;

/**
 * Mobile preauth request.
 */
public class MobilePreAuthorizationRequestMessage extends Message {

  private String    _phoneNumber;
  private EncString _encryptedPin;
  private AccountDataSource _accountDataSource;

  protected MobilePreAuthorizationRequestMessage(byte[] argBa) {
    super(argBa);

    // Characters 0-2 are the message class; the account data source follows.
    _accountDataSource = AccountDataSource.valueOf( argBa, 3);

    // Remaining fields are separated by FS; the second is the phone number, the third the PIN.
    byte[] s = ArrayUtils.slice(argBa, 4, (argBa.length - 5));
    // Field 0 is not read, and a reply with fewer than three fields throws.
    byte[][] sa = ByteUtils.split(s, (byte) 28);
    _phoneNumber = new String(sa[1], StandardCharsets.US_ASCII);
    _encryptedPin = EncString.valueOf(sa[2]);
  }

  public AccountDataSource getDataSource() {
    return _accountDataSource;
  }

  public String getPhoneNumber() {
    return _phoneNumber;
  }

  public EncString getPin() {
    return _encryptedPin;
  }
}
