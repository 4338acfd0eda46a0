package dtv.util;

import java.util.Arrays;

/**
 * A growable sequence of bytes, like a StringBuilder for bytes.
 */
public class ByteArray {

    private byte[] bytes_;
    /**
     * The bytes from length_ to the end of bytes_ are always zero, which setLength relies on when
     * it pads.
     */
    private int length_;

    public ByteArray() {
        this(32);
    }

    /** An empty array with room for that many bytes before it must grow. */
    public ByteArray(int argCapacity) {
        // A capacity of 0 or less becomes 1, so a negative value does not fail here.
        bytes_ = new byte[Math.max(argCapacity, 1)];
    }

    /** A copy of the bytes. */
    public ByteArray(byte[] argBytes) {
        this(argBytes, 0, argBytes.length);
    }

    /** A copy of <code>argLength</code> bytes from the offset. */
    public ByteArray(byte[] argBytes, int argOffset, int argLength) {
        this(argLength);
        append(argBytes, argOffset, argLength);
    }

    public ByteArray append(byte argByte) {
        ensureCapacity(length_ + 1);
        bytes_[length_++] = argByte;
        return this;
    }

    public ByteArray append(byte[] argBytes) {
        return append(argBytes, 0, argBytes.length);
    }

    public ByteArray append(byte[] argBytes, int argOffset, int argLength) {
        ensureCapacity(length_ + argLength);
        System.arraycopy(argBytes, argOffset, bytes_, length_, argLength);
        length_ += argLength;
        return this;
    }

    /** @throws IndexOutOfBoundsException if the index is not below {@link #length()} */
    public byte byteAt(int argIndex) {
        if (argIndex < 0 || argIndex >= length_) {
            throw new IndexOutOfBoundsException(argIndex);
        }
        return bytes_[argIndex];
    }

    public int length() {
        return length_;
    }

    /** Cuts the sequence to the length, or pads it with zero bytes up to it. */
    public void setLength(int argLength) {
        ensureCapacity(argLength);
        if (argLength < length_) {
            // Bytes that are cut off are zeroed, so a later growth pads with zeros instead of
            // bringing old bytes back.
            Arrays.fill(bytes_, argLength, length_, (byte) 0);
        }
        length_ = argLength;
    }

    public boolean startsWith(byte[] argPrefix) {
        // Only the first prefix.length bytes are compared; an empty prefix always matches.
        return argPrefix.length <= length_
            && Arrays.equals(bytes_, 0, argPrefix.length, argPrefix, 0, argPrefix.length);
    }

    /** A copy of the bytes. */
    public byte[] toArray() {
        return Arrays.copyOf(bytes_, length_);
    }

    public String toString(ByteDumpFormat argFormat) {
        StringBuilder sb = new StringBuilder();
        // Passes length_, so the spare capacity is left out of the dump.
        ByteUtils.toString(sb, bytes_, 0, length_, argFormat);
        return sb.toString();
    }

    private void ensureCapacity(int argCapacity) {
        if (argCapacity > bytes_.length) {
            // Grows to at least double, so single appends copy only rarely; e.g. the 33rd byte
            // grows 32 to 64.
            bytes_ = Arrays.copyOf(bytes_, Math.max(argCapacity, bytes_.length * 2));
        }
    }
}
