/*
 * Parses a received card-read message: the bytes from index 3, minus the last two, are split on FS
 * (0x1C), and the first two pieces are kept as track 1 and track 2 text.
 */
package dtv.hardware.ingenico.rba.message;

import dtv.util.StringUtils;

/**
 * Message from OCR with magstripe data.
 */
public class InformationCardMessage extends Message {

  public final String track1_;
  public final String track2_;

  public InformationCardMessage(byte[] argBa) {
    super(argBa);

    // E.g. a 12-byte array gives a 7-character slice covering indices 3 to 9.
    String s = slice(argBa, 3, (argBa.length - 3) - 2);

    String[] tracks = StringUtils.split(s, '\u001c');

    track1_ = tracks[0];
    track2_ = tracks[1];
  }

  public String getTrack1() {
    return track1_;
  }

  public String getTrack2() {
    return track2_;
  }

}
