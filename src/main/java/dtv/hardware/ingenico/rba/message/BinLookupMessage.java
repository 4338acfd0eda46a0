package dtv.hardware.ingenico.rba.message;

import dtv.util.ByteUtils;
import dtv.util.crypto.EncString;

import java.util.Arrays;

/**
 * BIN lookup the terminal sends on its own after a card is read: "19.", the account data source,
 * then track 1 and track 2 separated by FS. It is answered with "19." and the card type code.
 */
public class BinLookupMessage extends Message {

  private final AccountDataSource source_;
  private final EncString track1_;
  private final EncString track2_;

  public BinLookupMessage(byte[] argBa) {
    super(argBa);
    // Byte 3, right after "19.", holds the source.
    source_ = AccountDataSource.valueOf(argBa, 3);
    // The tracks run from byte 4 to just before the ETX.
    byte[][] tracks = ByteUtils.split(Arrays.copyOfRange(argBa, 4, argBa.length - 1), (byte) 0x1c);
    track1_ = EncString.valueOf(tracks[0]);
    // With no FS there is no track 2; it is blank, not null.
    track2_ = (tracks.length > 1) ? EncString.valueOf(tracks[1]) : EncString.blank();
    // The plain track bytes are wiped once the EncString values are made.
    for (byte[] track : tracks) {
      Arrays.fill(track, (byte) 0);
    }
  }

  private BinLookupMessage(CardType argCardType) {
    super(bytes("19." + argCardType.getAlphaCode()));
    // An answer holds none of the lookup's fields.
    source_ = null;
    track1_ = null;
    track2_ = null;
  }

  public AccountDataSource getSource() {
    return source_;
  }

  public EncString getTrack1() {
    return track1_;
  }

  public EncString getTrack2() {
    return track2_;
  }

  /** No reply comes to the answer; the terminal goes on with the payment. */
  @Override
  public boolean isResponseExpected() {
    return false;
  }

  /** @return the answer to this lookup telling the terminal the card type */
  public Message response(CardType argCardType) {
    return new BinLookupMessage(argCardType);
  }
}
