package dtv.hardware.ingenico.rba.message;

/**
 * Send in message to trigger signature and return response from OCR.
 */
public class SignatureMessage extends Message {

  public SignatureMessage(byte[] argBa) {
    super(argBa);
  }

  public SignatureMessage(String argPrompt) {
    super(bytes("20." + argPrompt));
  }

  @Override
  public int getResponseTimeoutMillis() {
    // Signature capture waits for the customer, so the timeout is much longer than the 5-second
    // default.
    return 255000;
  }
}
