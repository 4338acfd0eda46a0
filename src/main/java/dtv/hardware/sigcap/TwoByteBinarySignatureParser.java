/*
 * Decodes a binary format that starts with ASCII '1' '0'. It reads a coordinate count, skips four
 * bytes, reads two fixed-point scale factors, then reads two bytes per coordinate. Each pair
 * becomes a scaled point, and a raw (0, 0) becomes a pen-up marker. A runtime error such as short
 * input returns null.
 */
package dtv.hardware.sigcap;

import dtv.util.ByteUtils;

import java.awt.Point;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles 2-byte parsing of binary signature data.
 * 
 * 
 */
class TwoByteBinarySignatureParser extends SignatureParser {
    private static final Logger LOG = LogManager.getLogger(TwoByteBinarySignatureParser.class);

    /**
     * Constructor.
     */
    TwoByteBinarySignatureParser() {
        super("Two-Byte Binary Signature Parser", 50);
    }

    @Override
    protected boolean canParse(byte[] argBytes) {
        if (argBytes != null && argBytes.length > 2 && argBytes[0] == '1' && argBytes[1] == '0') {
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings({ "boxing", "cast" })
    protected List<Point> parse(byte[] argBytes, int argMaxY) {
        try {

            // <0x31><0x30><numCoords><screenResX><screenResY><xRes><yRes>

            int ndx = 2;
            int numCoords = ByteUtils.toShortIntBigEndian(new byte[] { argBytes[ndx++], argBytes[ndx++] });

            List<Point> points = new LinkedList<>();
            int x;
            int y;

            // skip screenResX and screenResY
            ndx += 4;

            // Each scale is an integer byte plus a fraction byte over 256, so 0x01 0x80 gives 1.5.
            float xScale = ((short) 0x00ff & argBytes[ndx++]) + (((short) 0x00ff & argBytes[ndx++]) / 256.0F);
            float yScale = ((short) 0x00ff & argBytes[ndx++]) + (((short) 0x00ff & argBytes[ndx++]) / 256.0F);
            
            LOG.debug(()->"xScale=[" + xScale + "],yScale=[" + yScale + "]");

            points.add(PEN_UP);

            // Runs numCoords times, reading two bytes each time.
            for (int cnt = 1; cnt < numCoords + 1; cnt++) {
                // x is the whole first byte followed by the high bit of the second byte
                x = (((short) 0x00ff & argBytes[ndx++]) << 1) | ((0x80 & argBytes[ndx]) >> 7);

                y = 0x007f & ((short) 0x00ff & argBytes[ndx++]);

                // The check for (0, 0) comes before scaling, so only the raw pair marks a pen up.
                if ((x == 0) && (y == 0)) {
                    points.add(PEN_UP);
                } else {
                    // With xScale 1.5, a raw x of 101 gives 151.5, which is truncated to 151.
                    x = (int) (x * xScale);
                    y = (int) (y * yScale);
                    points.add(new Point(x, y));
                }

            }
            return points;
        } catch (RuntimeException ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
            return null;
        }
    }
}
