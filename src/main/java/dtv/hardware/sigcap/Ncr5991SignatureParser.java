/*
 * Decodes the packed binary stroke format recognised by canParse into absolute points, putting a
 * pen-up marker before each stroke. A header byte sets a shift for the deltas. Each stroke then
 * gives a 12-bit point count, an absolute start point and packed signed deltas that are added to a
 * running position. Any runtime error, such as reading past the end of truncated data, returns
 * null, which SignatureParser.parse counts as a failed attempt.
 */
package dtv.hardware.sigcap;

import java.awt.Point;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses NCR 5991 signatures
 * 
 * 
 */
class Ncr5991SignatureParser extends SignatureParser {
    private static final Logger LOG = LogManager.getLogger(Ncr5991SignatureParser.class);

    /**
     * Constructor.
     */
    Ncr5991SignatureParser() {
        // Priority -500 is the lowest of the three registered parsers, so this one is tried after
        // the others.
        super("NCR 5991 Signature Parser", -500);
    }

    @Override
    protected boolean canParse(byte[] argBytes) {
        if (argBytes != null && argBytes.length > 6 && argBytes[0] == 0x01 && argBytes[1] == 0x11) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("boxing")
    @Override
    protected List<Point> parse(byte[] signatureData, int argMaxY) {
        try {
            List<Point> points = new LinkedList<>();
            int shift;
            int dpiAdjust = 0;
            // The low nibble of byte 3 sets how far deltas are shifted. For example, a nibble of 1
            // gives shift 2 and dpiAdjust 2, so a raw delta of 3 becomes (3 << 2) | 2 = 14. A
            // nibble of 3 or more gives shift 0, and dpiAdjust stays 0.
            shift = Math.max(0, 3 - (signatureData[3] & 0x0F));

            if (shift > 0) {
                dpiAdjust = 1 << (shift - 1);
            }

            int iNumPoints;
            int x;
            int y;
            int i;

            // Bytes 0 to 3 form the header, byte 2 is not read, and strokes start at byte 4.
            int offset = 4;

            int len = signatureData.length;

            while (offset < len) {
                // The point count has 12 bits, with the first byte's low nibble as the high part,
                // so 0x02 0x05 gives 517.
                iNumPoints = (signatureData[offset + 1] & 0xff);
                int tmp = (signatureData[offset] & 0x0f);
                tmp = tmp << 8;
                iNumPoints = (iNumPoints | tmp);
                offset += 2;

                y = (signatureData[offset + 1] & 0xff) * 0x100;
                y += (signatureData[offset] & 0xff);
                offset += 2;

                x = (signatureData[offset + 1] & 0xff) * 0x100;
                x += (signatureData[offset] & 0xff);
                // Advancing only one byte leaves offset on the high byte of x; the pre-increment
                // in the first delta group steps past it.
                offset++;

                points.add(PEN_UP);
                points.add(new Point(x, y));

                // The count includes the start point, so a count of 5 reads four deltas and a
                // count of 0 or 1 reads none.
                for (i = 0; i < (iNumPoints - 1); i++) {
                    int xDelta = 0;
                    int yDelta = 0;

                    // Deltas are a bit stream of 10-bit pairs, y in the high five bits and x in
                    // the low five, so four points fill five bytes and i % 4 picks the pair's
                    // position; each branch moves its five bits to the top of a byte so the right
                    // shift by 3 sign-extends them to -16..15.
                    if ((i % 4) == 0) {
                        offset++;
                        yDelta = (byte) (signatureData[offset] & ~0x7);
                        yDelta >>= 3;

                        xDelta = (byte) (signatureData[offset] << 5);
                        offset++;
                        xDelta |= (byte) (((signatureData[offset] & ~0x3f) >> 3) & 0x3f);
                    } else if ((i % 4) == 1) {
                        yDelta = (byte) (signatureData[offset] & ~0x1);

                        yDelta = (byte) (yDelta << 2);
                        yDelta >>= 3;

                        xDelta = (byte) (signatureData[offset] << 7);
                        offset++;
                        xDelta |= (byte) (((signatureData[offset] & ~0xf) >> 1) & 0x7f);
                    } else if ((i % 4) == 2) {
                        yDelta = (byte) (signatureData[offset] << 4);
                        offset++;
                        yDelta |= ((signatureData[offset] >> 4) & 0x8);
                        yDelta >>= 3;

                        xDelta = (byte) ((signatureData[offset] & 0x7e) << 1);
                    } else if ((i % 4) == 3) {
                        yDelta = (byte) (signatureData[offset] << 6);
                        offset++;
                        yDelta |= (((signatureData[offset] & ~0x1f) >> 2) & 0x3f);
                        yDelta >>= 3;
                        xDelta = (byte) (signatureData[offset] << 3);
                    }

                    xDelta >>= 3;
                    // With shift 2 and dpiAdjust 2, a delta of -1 becomes -4 | 2 = -2 and a delta
                    // of 3 becomes 14.
                    xDelta = (xDelta << shift) | dpiAdjust;
                    yDelta = (yDelta << shift) | dpiAdjust;
                    x += xDelta;
                    y += yDelta;

                    points.add(new Point(x, y));
                }
                // step past the last byte of this stroke
                offset++;
            }
            return points;
        } catch (RuntimeException ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
            return null;
        }
    }
}
