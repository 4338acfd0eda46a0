package dtv.util;

/**
 * How {@link ByteUtils} and {@link ByteArray} render bytes as text.
 */
public enum ByteDumpFormat {
    /** Rows of up to 16 bytes: the hex values, then the printable characters ('.' for others). */
    HEX_PLUS_CHARS,
    /** Printable ASCII as is; any other byte as its hex value in angle brackets, e.g. &lt;02&gt;. */
    PLAIN,
    /** Each byte as the character of the same code (ISO-8859-1). */
    UNICODE_STRING;
}
