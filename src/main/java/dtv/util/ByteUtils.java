package dtv.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for byte arrays: big-endian integers, LRC, splitting and text dumps.
 */
public final class ByteUtils {

    private static final int ROW = 16;

    private ByteUtils() {
    }

    /** Appends the byte in the {@link ByteDumpFormat#PLAIN} form. */
    public static void appendPlain(StringBuilder argSb, byte argByte) {
        // The comparison is signed: bytes 0x80 to 0xFF are negative, so they also take the hex
        // branch.
        if (argByte >= 0x20 && argByte < 0x7F) {
            argSb.append((char) argByte);
        }
        else {
            argSb.append('<');
            appendHex(argSb, argByte);
            argSb.append('>');
        }
    }

    /**
     * The bytes from <code>argStart</code> up to <code>argEnd</code> (exclusive, both clamped to
     * the array) as ASCII text.
     */
    public static String asStringSlice(byte[] argBytes, int argStart, int argEnd) {
        int end = Math.min(argEnd, argBytes.length);
        // argEnd must be 0 or more; a start past the end gives an empty string.
        int start = Math.min(Math.max(argStart, 0), end);
        return new String(argBytes, start, end - start, StandardCharsets.US_ASCII);
    }

    /** Longitudinal redundancy check: the XOR of all the bytes. */
    public static byte calculateLRC(byte[] argBytes) {
        return calculateLRC(argBytes, 0, argBytes.length);
    }

    /** The XOR of the bytes from <code>argStart</code> up to <code>argEnd</code> (exclusive). */
    public static byte calculateLRC(byte[] argBytes, int argStart, int argEnd) {
        byte lrc = 0;
        for (int i = argStart; i < argEnd; i++) {
            // e.g. the bytes 0x02, 0x31, 0x03 give 0x30.
            lrc ^= argBytes[i];
        }
        return lrc;
    }

    /** Reads the stream to its end (it is not closed). */
    public static byte[] getBytes(InputStream argIn) throws IOException {
        return argIn.readAllBytes();
    }

    /** Index of the first occurrence of the byte, or -1. */
    public static int indexOf(byte[] argBytes, byte argByte) {
        for (int i = 0; i < argBytes.length; i++) {
            if (argBytes[i] == argByte) {
                return i;
            }
        }
        return -1;
    }

    /** A copy without the white space and control bytes (values up to a space). */
    public static byte[] pack(byte[] argBytes) {
        byte[] out = new byte[argBytes.length];
        int n = 0;
        for (byte b : argBytes) {
            // & 0xFF makes bytes 0x80 and up count as above a space, so they are kept.
            if ((b & 0xFF) > ' ') {
                out[n++] = b;
            }
        }
        byte[] res = Arrays.copyOf(out, n);
        // The work array is zeroed before it is dropped, so only the returned copy holds the kept
        // bytes.
        Arrays.fill(out, (byte) 0);
        return res;
    }

    /** The parts between the separators; two adjacent separators give an empty part. */
    public static byte[][] split(byte[] argBytes, byte argSeparator) {
        List<byte[]> parts = new ArrayList<>();
        int start = 0;
        // Runs one past the end so the last part is added; n separators always give n + 1 parts.
        // e.g. "a,,b" gives "a", "", "b", and an empty array gives one empty part.
        for (int i = 0; i <= argBytes.length; i++) {
            if (i == argBytes.length || argBytes[i] == argSeparator) {
                parts.add(Arrays.copyOfRange(argBytes, start, i));
                start = i + 1;
            }
        }
        return parts.toArray(new byte[parts.size()][]);
    }

    /** The four bytes of the int, most significant first. */
    public static byte[] toByteArray(int argValue) {
        byte[] b = new byte[4];
        toByteArray(argValue, b, 0);
        return b;
    }

    /** Writes the four bytes of the int, most significant first, at the offset. */
    public static void toByteArray(int argValue, byte[] argTarget, int argOffset) {
        for (int i = 0; i < 4; i++) {
            // e.g. 0x01020304 gives 01 02 03 04; the cast keeps the low 8 bits of each shift.
            argTarget[argOffset + i] = (byte) (argValue >>> (24 - 8 * i));
        }
    }

    /** The int of the first four bytes, most significant first. */
    public static int toInt(byte[] argBytes) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // & 0xFF stops sign extension, so 0x80 adds 128, not -128; the array needs at least
            // four bytes.
            v = (v << 8) | (argBytes[i] & 0xFF);
        }
        return v;
    }

    /** The unsigned 16-bit value of the first two bytes, most significant first. */
    public static int toShortIntBigEndian(byte[] argBytes) {
        // The result is 0 to 65535; e.g. FF 01 gives 65281.
        return ((argBytes[0] & 0xFF) << 8) | (argBytes[1] & 0xFF);
    }

    /** The bytes in the {@link ByteDumpFormat#HEX_PLUS_CHARS} form. */
    public static String toString(byte[] argBytes) {
        return toString(argBytes, null);
    }

    public static String toString(byte[] argBytes, int argOffset, int argLength) {
        StringBuilder sb = new StringBuilder();
        toString(sb, argBytes, argOffset, argLength, null);
        return sb.toString();
    }

    /** The bytes in the format ({@link ByteDumpFormat#HEX_PLUS_CHARS} if null). */
    public static String toString(byte[] argBytes, ByteDumpFormat argFormat) {
        if (argBytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        toString(sb, argBytes, 0, argBytes.length, argFormat);
        return sb.toString();
    }

    /**
     * Appends up to <code>argLength</code> bytes from the offset (fewer if the array ends first)
     * in the format ({@link ByteDumpFormat#HEX_PLUS_CHARS} if null).
     */
    public static void toString(StringBuilder argSb, byte[] argBytes, int argOffset, int argLength,
            ByteDumpFormat argFormat) {
        // Only the end is clamped to the array; the offset must already lie inside it.
        int end = Math.min(argBytes.length, argOffset + argLength);
        ByteDumpFormat format = (argFormat == null) ? ByteDumpFormat.HEX_PLUS_CHARS : argFormat;
        switch (format) {
            case PLAIN:
                for (int i = argOffset; i < end; i++) {
                    appendPlain(argSb, argBytes[i]);
                }
                break;
            case UNICODE_STRING:
                argSb.append(new String(argBytes, argOffset, Math.max(0, end - argOffset), StandardCharsets.ISO_8859_1));
                break;
            default:
                for (int row = argOffset; row < end; row += ROW) {
                    if (row > argOffset) {
                        argSb.append('\n');
                    }
                    int rowEnd = Math.min(end, row + ROW);
                    // A short last row gets three spaces for each missing byte, so its character
                    // column lines up with the full rows.
                    for (int i = row; i < row + ROW; i++) {
                        if (i < rowEnd) {
                            appendHex(argSb, argBytes[i]);
                            argSb.append(' ');
                        }
                        else {
                            argSb.append("   ");
                        }
                    }
                    // e.g. the bytes 41 00 give "41 00 ", then 14 blank slots, a space, then "A.".
                    argSb.append(' ');
                    for (int i = row; i < rowEnd; i++) {
                        byte b = argBytes[i];
                        argSb.append((b >= 0x20 && b < 0x7F) ? (char) b : '.');
                    }
                }
        }
    }

    private static void appendHex(StringBuilder argSb, byte argByte) {
        // >> 4 sign-extends, but & 0xF keeps only the high digit; forDigit gives lower case, so it
        // is upper-cased.
        argSb.append(Character.toUpperCase(Character.forDigit((argByte >> 4) & 0xF, 16)))
            .append(Character.toUpperCase(Character.forDigit(argByte & 0xF, 16)));
    }
}
