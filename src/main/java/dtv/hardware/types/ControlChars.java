package dtv.hardware.types;

/**
 * This is an interface for common control character definitions.
 *
 * Usage:
 *
 * public class YourClass implements ControlChars { // use static variables within your code like: byte onlyByte = STX;
 * String onlyString = "" + cFS; }
 *
 *
 */
public interface ControlChars {

    /** Null byte */
    public static final byte NUL = 0X00;
    /** Start of Text */
    public static final byte STX = 0x02;
    /** Acknowledge */
    public static final byte ACK = 0x06;
    /** Negative Acknowledge */
    public static final byte NAK = 0x15;
    /** Field Separator (byte) */
    public static final byte FS = 0x1C;
    /** Group Separator (byte) */
    public static final byte GS = 0x1D;
    /** Field Separator (character) */
    public static final char cFS = 0x1C;
    /** Group Separator (character) */
    public static final char cGS = 0x1D;
    /** End Of Text */
    public static final byte ETX = 0x03;
    /** End Of Transmission */
    public static final byte EOT = 0x04;
}
