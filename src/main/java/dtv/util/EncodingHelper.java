package dtv.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

/**
 * Turns text or bytes into a Base64 string that is safe in XML attributes and text, optionally
 * deflate-compressed first; and back.
 */
public final class EncodingHelper {

    private EncodingHelper() {
    }

    /** Encodes the UTF-8 bytes of the text; null stays null. */
    public static String encode(String argText, boolean argCompress) {
        return (argText == null) ? null : encodeBytes(argText.getBytes(StandardCharsets.UTF_8), argCompress);
    }

    /** Reverses {@link #encode(String, boolean)} with the same flag; null stays null. */
    public static String decode(String argEncoded, boolean argCompressed) {
        return (argEncoded == null) ? null : new String(decodeToBytes(argEncoded, argCompressed), StandardCharsets.UTF_8);
    }

    public static String encodeBytes(byte[] argBytes, boolean argCompress) {
        byte[] bytes = argBytes;
        if (argCompress) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
                z.write(argBytes);
            }
            catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            // Read only after the try block has closed the stream. Closing finishes the deflate
            // data, and reading earlier gives incomplete output.
            bytes = out.toByteArray();
        }
        return Base64.byteArrayToBase64(bytes);
    }

    /** Reverses {@link #encodeBytes(byte[], boolean)} with the same flag. */
    public static byte[] decodeToBytes(String argEncoded, boolean argCompressed) {
        byte[] bytes = Base64.base64ToByteArray(argEncoded);
        // An empty input decodes to empty bytes, even with the flag, without inflating.
        if (!argCompressed || bytes.length == 0) {
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Data that is not deflate output, for example text decoded with the wrong flag, makes the
        // inflater throw; this is reported as UncheckedIOException.
        try (InflaterOutputStream z = new InflaterOutputStream(out)) {
            z.write(bytes);
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        // As in encodeBytes, closing the stream flushes the last inflated bytes before they are
        // read here.
        return out.toByteArray();
    }
}
