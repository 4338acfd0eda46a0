/*
 * Decodes a printable-character stroke format into points, starting with a pen-up marker. Each
 * command byte either marks a pen up, sets an absolute 11-bit position from four bytes, or moves
 * the position by signed 9-bit deltas from three bytes. Points whose y exceeds argMaxY are
 * dropped. Any runtime error, such as a truncated command, returns null.
 */
package dtv.hardware.sigcap;

import dtv.util.ByteUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles 3-byte parsing of ASCII-ish signature data.
 * 
 * 
 */
class ThreeByteAsciiSignatureParser extends SignatureParser {
    private static final Logger LOG = LogManager.getLogger(ThreeByteAsciiSignatureParser.class);

    /**
     * Constructor.
     */
    ThreeByteAsciiSignatureParser() {
        // Priority 500 is the highest of the registered parsers, so this one is tried first.
        super("Three-byte ASCII Signature Parser", 500);
    }

    @Override
    protected boolean canParse(byte[] argBytes) {
        if (argBytes != null && argBytes.length > 2 && argBytes[0] >= '`' && argBytes[1] <= 'p') {
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings({ "boxing", "cast" })
    protected List<Point> parse(byte[] argBytes, int argMaxY) {
        try {
            LOG.debug(()->"Signature data=[" + ByteUtils.toString(argBytes) + "]");
            int x = 0;
            int y = 0;
            List<Point> points = new ArrayList<>();
            points.add(PEN_UP);
            for (int ndx = 0; ndx < argBytes.length; ndx++) {
                byte cmd = argBytes[ndx];
                byte data1, data2, data3;
                
                // 'p' marks a pen up and resets the position
                if (cmd == 'p') {
                    LOG.debug("...pen up");
                    points.add(new Point(-1,-1));
                    x = 0;
                    y = 0;
                    continue;
                }

                // Command bytes '`' to 'o' carry four high-order bits, where bits 3-2 become x
                // bits 10-9 and bits 1-0 become y bits 10-9.
                if ('`' <= cmd && cmd <= 'o') {
                    cmd -= '`';
                    data1 = argBytes[ndx + 1];
                    data2 = argBytes[ndx + 2];
                    data3 = argBytes[ndx + 3];
                    // For the bytes 'a', '!', ' ', '(' this gives x = 8 | 1 = 9 and y = 512.
                    x = (((cmd & 0x0c) << 7) | ((data1 - ' ') << 3) | (((data3 - ' ') & 0x38) >> 3));
                    y = (((cmd & 0x03) << 9) | ((data2 - ' ') << 3) | ((data3 - ' ') & 0x07));
                    ndx += 3;
                    LOG.debug("exact");
                }
                else {
                    // relative move
                    data1 = argBytes[ndx + 1];
                    data2 = argBytes[ndx + 2];
                    
                    // sign-extend the low 9 bits of each delta
                    int sDx = (((cmd - 32) << 3) | (((data2 - 32) & 0x38) >> 3));
                    int sDy = (((data1 - 32) << 3) | ((data2 - 32) & 0x07));
                    // For example, a 9-bit value of 0x1FF becomes -1 and 0x0FF stays 255.
                    sDx = (short) (sDx << 7) >> 7;
                    sDy = (short) (sDy << 7) >> 7;
                    LOG.debug("dX=[{}],dY=[{}]", sDx, sDy);
                    x += sDx;
                    y += sDy;
                    ndx += 2;
                }
                LOG.debug("\t({}, {})", x, y);
                // A point above argMaxY is not stored, but x and y keep its position, so later
                // relative moves still start from there.
                if (y <= argMaxY)
                {
                    points.add(new Point(x, y));
                } else {
                    LOG.debug("..ignored");
                }
            }
            return points;
        } catch (RuntimeException ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
            return null;
        }
    }
}
