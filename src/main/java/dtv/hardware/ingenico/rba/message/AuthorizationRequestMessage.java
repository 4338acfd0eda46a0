package dtv.hardware.ingenico.rba.message;

import dtv.util.ByteUtils;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Authorization request the terminal sends on its own once the customer has entered the PIN:
 * "50.", the account data source, then the account (track 2 form), the amount in cents, the PIN
 * block and the key serial number, separated by FS.
 */
public class AuthorizationRequestMessage extends Message {

  private final EncString accountNumber_;
  private final BigDecimal amount_;
  private final EncString pinBlock_;
  private final EncString ksi_;

  /** @throws RuntimeException if a field is missing or the amount is not a number */
  public AuthorizationRequestMessage(byte[] argBa) {
    super(argBa);
    // The fields start at byte 4, after "50." and the source byte, and stop before the ETX.
    byte[][] fields = ByteUtils.split(Arrays.copyOfRange(argBa, 4, argBa.length - 1), (byte) 0x1c);
    // A missing field throws out of here, but only after the finally block has wiped the plain
    // bytes.
    try {
      accountNumber_ = EncString.valueOf(fields[0]);
      amount_ = convertAmount(fields[1]);
      pinBlock_ = EncString.valueOf(fields[2]);
      ksi_ = EncString.valueOf(fields[3]);
    } finally {
      // The plain copies of the sensitive fields are wiped.
      for (byte[] field : fields) {
        Arrays.fill(field, (byte) 0);
      }
    }
  }

  public EncString getAccountNumber() {
    return accountNumber_;
  }

  public BigDecimal getAmount() {
    return amount_;
  }

  public EncString getKsi() {
    return ksi_;
  }

  public EncString getPinBlock() {
    return pinBlock_;
  }
}
