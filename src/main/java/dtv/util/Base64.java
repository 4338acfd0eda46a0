package dtv.util;

/**
 * Base64 text from and to bytes (standard alphabet; decoding skips line breaks and other
 * characters outside the alphabet).
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] base64ToByteArray(String argData) {
        return java.util.Base64.getMimeDecoder().decode(argData);
    }

    public static String byteArrayToBase64(byte[] argData) {
        // Encodes without line breaks, unlike the MIME form the decoder also accepts.
        return java.util.Base64.getEncoder().encodeToString(argData);
    }
}
