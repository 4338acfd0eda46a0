/*
 * Decodes signature bytes read from an Ingenico device into an ISignature made of points, where a
 * point at (-1,-1) marks a pen lift between strokes. parse looks at the first bytes to choose one
 * of three decoders: a count-prefixed 2-byte binary layout, a 3-byte ASCII layout with absolute
 * and relative records, or a raw contour layout. Any other input gives an error signature. Each
 * decoder walks the array with its own running index and wraps its points in a new Signature, so
 * calls share no state.
 */
package dtv.hardware.ingenico;

import dtv.hardware.sigcap.ISignature;
import dtv.hardware.sigcap.Signature;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.ByteDumpFormat;
import dtv.util.ByteUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Parses signature data read from an Ingenico device into an {@link ISignature}.
 */
public final class IngenicoSignature {

    private static final Logger logger_ = Logger.getLogger(IngenicoSignature.class);

    /**
     * Needs at least two bytes. The tests run in order, so a buffer starting with '1','0' is
     * always treated as binary even if a later test would also match. argMaxY is used only by the
     * ASCII decoder.
     */
    public static ISignature parse(IHardwareType<?> argSourceType, final byte[] argBytes, int argMaxY) {
        if ((argBytes[0] == '1') && (argBytes[1] == '0')) {
            logger_.info("parsing 2-byte binary format");
            // 2-bytes per coordinate
            return init2ByteBinary(argSourceType, argBytes);
        } else if ((argBytes[0] >= 0x60) && (argBytes[1] <= 0x70)) {
            logger_.info("parsing 3-byte ASCII format");
            return initThreeByteASCII(argSourceType, argBytes, argMaxY);
        } else if ((argBytes.length > 6) && (argBytes[0] == 0x1) && (argBytes[1] == 0x11)) {
            logger_.info("parsing raw format");
            return initNcr5991(argSourceType, argBytes);
        } else {
            logger_.error("unknown format:" + ByteUtils.toString(argBytes, ByteDumpFormat.HEX_PLUS_CHARS));
            return Signature.forError(argSourceType);
        }
    }

    private static ISignature init2ByteBinary(IHardwareType<?> argSourceType, byte[] argBytes) {
        int ndx = 2; // skip the leading '10' ('0' == 48 in ASCII)
        // The coordinate count is a big-endian 16-bit value in bytes 2 and 3. For example,
        // 0x00,0x05 gives 5 coordinates and an array of 6 slots.
        int numCoords = ByteUtils.toShortIntBigEndian(new byte[] {argBytes[ndx++], argBytes[ndx++]});
        Point[] points = new Point[numCoords + 1]; // allow for a 'break'
        // skip 4 header bytes
        ndx += 4;
        // scale = integer byte plus fractional byte
        float xScale = (argBytes[ndx++] & 0xFF) + ((argBytes[ndx++] & 0xFF) / 256f);
        float yScale = (argBytes[ndx++] & 0xFF) + ((argBytes[ndx++] & 0xFF) / 256f);
        logger_.debug("xScale=" + xScale + ", yScale=" + yScale);

        points[0] = new Point(-1, -1); // dummy break point

        for (int cnt = 1; cnt < points.length; cnt++) {
            // x takes 9 bits: all of the first byte shifted left, plus the top bit of the second
            // byte. The index is not advanced here because y reads the low 7 bits of that same
            // second byte. For example, 0x81,0xC5 gives x=259 and y=69.
            int x = ((argBytes[ndx++] & 0xFF) << 1) | ((argBytes[ndx] & 0x80) >> 7);
            int y = (argBytes[ndx++] & 0x7F);
            // A (0,0) pair becomes a break marker and is not scaled.
            if ((x == 0) && (y == 0)) {
                x = y = -1;
            } else {
                // The compound assignment multiplies in float and truncates back to int.
                x *= xScale;
                y *= yScale;
            }
            points[cnt] = new Point(x, y);
        }

        return new Signature(true, argSourceType, points, false, false);
    }

    private static ISignature initNcr5991(IHardwareType<?> argSourceType, byte[] signatureData) {
        List<Point> points = new ArrayList<Point>();
        // shift is 3 minus the low nibble of byte 3, never below 0. dpiAdjust is half of the
        // resulting step. For example, nibble 1 gives shift 2 and dpiAdjust 2, while a nibble of 3
        // or more leaves both at 0.
        int shift = Math.max(0, 3 - (signatureData[3] & 0xf));
        int dpiAdjust = 0;
        if (shift > 0) {
            dpiAdjust = 1 << (shift - 1);
        }

        int len = signatureData.length;
        // Each contour starts with a 12-bit point count (low nibble of the first byte, then the
        // next byte), then little-endian y and x for the absolute first point. The loop's own
        // increment then moves past the last byte read into the next contour.
        for (int offset = 4; offset < len; offset++) {
            // first: number of points in contour
            int iNumPoints = (signatureData[offset + 1] & 0xFF);
            int tmp = (signatureData[offset] & 0xF);
            tmp <<= 8;
            iNumPoints |= tmp;

            // second: y
            offset += 2;
            int y = (signatureData[offset+1]&0xFF)*256+(signatureData[offset]&0xFF);

            // third: x
            offset += 2;
            int x = (signatureData[offset+1]&0xFF)*256+(signatureData[offset]&0xFF);

            // fourth: unknown, skipped
            offset++;

            // add initial break and first coordinate
            points.add(new Point(-1, -1));
            points.add(new Point(x, y));

            // Did one point above. First point is absolute, the rest are relative
            // take care, the coords are relative and signed. therefore int needed
            for (int i=0; i < (iNumPoints-1); i++) {
                int deltaX=0, deltaY=0;
                switch (i%4){
                case 0:
                     offset ++;
                     deltaY=signatureData[offset] & ~7;
                     deltaY=(deltaY>>3);
                     deltaX=(byte) (signatureData[offset] << 5);
                     offset ++;
                     //0x3f sign extend, Target is only 6 Bit
                     deltaX |=((byte) ((signatureData[offset] & ~0x3f)>>3)) & 0x3f;

                     break;
                case 1:
                     deltaY=(signatureData[offset] & 0xfe) << 2;
                     deltaY=(byte) (deltaY) >> 3;
                     deltaX=(byte) (signatureData[offset] << 7);
                     offset ++;
                     //0x7f sign extend, Target is only 7 Bit
                     deltaX |= ((byte) ((signatureData[offset] & 0xf0)>>1)) & 0x7f;
                     break;

                case 2:
                     deltaY = (byte)(signatureData[offset] << 4);
                     offset ++;
                     deltaY |= (signatureData[offset] >> 4) & 0x8;
                     deltaY=(deltaY>>3);
                     deltaX=(byte)(((signatureData[offset] & 0x7e) << 1));
                     break;

                case 3:
                     deltaY = (byte)(signatureData[offset] << 6);
                     offset ++;
                     deltaY|= ((signatureData[offset] & 0xe0) >>2 ) & 0x3f;
                     deltaY=(deltaY>>3);
                     deltaX=(byte)((signatureData[offset] << 3));
                     break;

                }
                //move back
                deltaX=(deltaX>>3);
                //move to the same scale factor as signatureData[1]
                deltaX = (deltaX << shift);
                deltaX=deltaX|dpiAdjust;
                deltaY = (deltaY << shift);
                deltaY=deltaY|dpiAdjust;
                x += deltaX;
                y += deltaY;
                points.add(new Point(+x,+y));
            }
        }

        return new Signature(true, argSourceType, points.toArray(new Point[points.size()]), false, false);
    }

    private static ISignature initThreeByteASCII(IHardwareType<?> argSourceType, byte[] argBytes, int argMaxY) {
        boolean trace = false;
        boolean fix = true;
        int x = 0, y = 0;
        List<Point> pointList = new ArrayList<Point>();
        // The list starts with a break so the first stroke is delimited.
        pointList.add(new Point(-1, -1));

        for (int ndx = 0; ndx < argBytes.length; ndx++) {
            byte b0 = argBytes[ndx];

            switch (b0) {
                case 0x60:
                case 0x61:
                case 0x62:
                case 0x63:
                case 0x64:
                case 0x65:
                case 0x66:
                case 0x67:
                case 0x68:
                case 0x69:
                case 0x6A:
                case 0x6B:
                case 0x6C:
                case 0x6D:
                case 0x6E:
                case 0x6F: {
                    byte b1 = argBytes[ndx + 1];
                    byte b2 = argBytes[ndx + 2];
                    byte b3 = argBytes[ndx + 3];

                    // Bytes 0x60-0x6F begin a 4-byte absolute point holding 11-bit x and y. For
                    // example, 0x61,0x21,0x22,0x2B decodes to x=9 and y=531.
                    x = ((b0 - 0x60) & 0x0C) << 7;
                    x |= (b1 - 0x20) << 3;
                    x |= ((b3 - 0x20) & 0x38) >> 3;
                    y = ((b0 - 0x60) & 0x03) << 9;
                    y |= (b2 - 0x20) << 3;
                    y |= (b3 - 0x20) & 0x07;

                    ndx += 3;

                    break;
                }

                case 0x70: {
                    pointList.add(new Point(-1, -1));
                    x = 0;
                    y = 0;
                    // A 0x70 pen-up resets the position to 0 and, through continue, skips the
                    // argMaxY check so no extra point is added.
                    continue; // While all the other cases have points to add, this one just breaks.
                }

                // Any other byte begins a 3-byte relative point with 9-bit deltas.
                default: {
                    byte b1 = argBytes[ndx + 1];
                    byte b2 = argBytes[ndx + 2];

                    int sDx = (b0 - 0x20) << 3;
                    sDx |= (b2 - 0x20) >> 3 & 0x7;
                    int sDy = (b1 - 0x20) << 3;
                    sDy |= (b2 - 0x20) & 0x7;
                    if (fix) { // sign-extend the relative deltas
                        // Shifting left by 7 and then arithmetically right through a short treats
                        // bit 8 as the sign. For example, 0x1FF becomes -1.
                        sDx = sDx << 7;
                        sDy = sDy << 7;
                        sDx = (short)sDx >> 7;
                        sDy = (short)sDy >> 7;
                    }
                    x += sDx;
                    y += sDy;

                    ndx += 2;

                    break;
                }
            }

            // Points with y above argMaxY are dropped, but x and y still advance, so later
            // relative points keep their positions.
            if (y <= argMaxY) {
                pointList.add(new Point(x, y));
            }
        }

        return new Signature(true, argSourceType, pointList.toArray(new Point[pointList.size()]), false, false);
    }

    /**
     * Instances are never needed because every method is static.
     */
    private IngenicoSignature() {
    }
}
