package dtv.util.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Sensitive text (card tracks, account numbers, PIN blocks) kept masked in memory: the bytes are
 * stored XORed with a random pad of their own, and plain copies are made only on request through
 * the static {@link #getBytes(EncString)} and {@link #getSensitiveData(EncString)}. Text is
 * taken and given as UTF-8. An instance does not change: {@code append} gives a new one.
 */
public final class EncString {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new empty instance. */
    public static EncString blank() {
        return new EncString();
    }

    /** A plain copy of the bytes; an empty array for null. */
    public static byte[] getBytes(EncString argValue) {
        // A fresh plain copy that the caller owns and should zero after use.
        return (argValue == null) ? new byte[0] : argValue.plain();
    }

    /** The plain text; null for null. */
    public static String getSensitiveData(EncString argValue) {
        if (argValue == null) {
            return null;
        }
        byte[] b = argValue.plain();
        String s = new String(b, StandardCharsets.UTF_8);
        // The plain bytes are zeroed once the String is built; the String itself cannot be
        // cleared.
        Arrays.fill(b, (byte) 0);
        return s;
    }

    /** Whether the value is null or has no bytes. */
    public static boolean isEmpty(EncString argValue) {
        // Uses length_, since the arrays may hold more capacity than data.
        return (argValue == null) || (argValue.length_ == 0);
    }

    public static EncString valueOf(byte[] argBytes) {
        return blank().append(argBytes);
    }

    /** The <code>argLength</code> bytes from the offset. */
    public static EncString valueOf(byte[] argBytes, int argOffset, int argLength) {
        EncString s = blank();
        s.add(argBytes, argOffset, argLength);
        return s;
    }

    public static EncString valueOf(char[] argChars) {
        return blank().append(argChars);
    }

    /** The <code>argLength</code> characters from the offset. */
    public static EncString valueOf(char[] argChars, int argOffset, int argLength) {
        // The temporary copy is wiped once it is masked.
        char[] part = Arrays.copyOfRange(argChars, argOffset, argOffset + argLength);
        EncString s = blank().append(part);
        Arrays.fill(part, '\0');
        return s;
    }

    public static EncString valueOf(String argText) {
        // Null text gives an empty instance, not null.
        return (argText == null) ? blank() : blank().append(argText.toCharArray());
    }

    private byte[] data_ = new byte[0];
    private byte[] pad_ = new byte[0];
    private int length_;

    private EncString() {
    }

    /** A new instance of these bytes followed by the given ones (none for null). */
    public EncString append(byte[] argBytes) {
        // The current content is masked again under a new pad in the new instance, then the plain
        // copy is wiped; this instance never changes.
        byte[] b = plain();
        EncString s = new EncString();
        s.add(b, 0, b.length);
        Arrays.fill(b, (byte) 0);
        if (argBytes != null) {
            s.add(argBytes, 0, argBytes.length);
        }
        return s;
    }

    /** A new instance of these bytes followed by the UTF-8 bytes of the characters (none for null). */
    public EncString append(char[] argChars) {
        if (argChars == null) {
            return append((byte[]) null);
        }
        ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(argChars));
        byte[] b = new byte[bb.remaining()];
        bb.get(b);
        // The encoder's buffer also holds the plain bytes, so it is wiped whole.
        Arrays.fill(bb.array(), (byte) 0);
        EncString s = append(b);
        Arrays.fill(b, (byte) 0);
        return s;
    }

    /** A new instance of these bytes followed by the other value's (nothing for null). */
    public EncString append(EncString argOther) {
        byte[] b = getBytes(argOther);
        EncString s = append(b);
        Arrays.fill(b, (byte) 0);
        return s;
    }

    /** The number of bytes. */
    public int length() {
        return length_;
    }

    /** Never shows the data. */
    @Override
    public String toString() {
        return "EncString[length=" + length_ + "]";
    }

    /**
     * Keeps the rule that data_[i] ^ pad_[i] is the plain byte for every i below length_; data_
     * and pad_ always have the same length.
     */
    private synchronized void add(byte[] argBytes, int argOffset, int argLength) {
        // Checked before growing, so a bad range leaves the state as it was.
        if (argOffset < 0 || argLength < 0 || argOffset + argLength > argBytes.length) {
            throw new IndexOutOfBoundsException("offset " + argOffset + ", length " + argLength);
        }
        int len = length_ + argLength;
        if (len > data_.length) {
            // Capacity at least doubles: with length 3 and capacity 4, adding 2 grows it to 8.
            byte[] data = Arrays.copyOf(data_, Math.max(len, 2 * data_.length));
            byte[] pad = Arrays.copyOf(pad_, data.length);
            // The old arrays are wiped before they are dropped.
            Arrays.fill(data_, (byte) 0);
            Arrays.fill(pad_, (byte) 0);
            data_ = data;
            pad_ = pad;
        }
        byte[] fresh = new byte[argLength];
        // Every added byte gets its own new random pad byte.
        RANDOM.nextBytes(fresh);
        for (int i = 0; i < argLength; i++) {
            pad_[length_ + i] = fresh[i];
            data_[length_ + i] = (byte) (argBytes[argOffset + i] ^ fresh[i]);
        }
        length_ = len;
    }

    private synchronized byte[] plain() {
        // The caller owns the returned plain array and should zero it.
        byte[] b = new byte[length_];
        for (int i = 0; i < length_; i++) {
            b[i] = (byte) (data_[i] ^ pad_[i]);
        }
        return b;
    }
}
