package dtv.hardware.posprinting;

/**
 * Markers embedded in receipt text that PrintParser turns into printer escape codes or uses to
 * pick lines.
 */
public interface PrintFormatConst {

    /** a string representing the beginning of a text formatting directive. */
    public static final String FORMAT_DELIMITER = "%ESC%|";

    public static final String BOLD = FORMAT_DELIMITER + "bC";

    public static final String UNDERLINED = FORMAT_DELIMITER + "uC";

    public static final String UNDERLINED_STRONG = FORMAT_DELIMITER + "9uC";

    public static final String ITALICS = FORMAT_DELIMITER + "iC";

    public static final String REVERSE_VIDEO = FORMAT_DELIMITER + "rvC";

    /**
     * Line prefixes: these must start the line and apply to that whole line only.
     */
    public static final String LINE_REVERSE = "%R%";

    public static final String LINE_UNDERLINE = "%U%";

    public static final String LINE_STRONG_UNDERLINE = "%BU%";

    public static final String NORMAL = FORMAT_DELIMITER + "N";

    public static final String HORIZONTAL_RULE = "%HR%";

    /**
     * A line holding only this marker is replaced by the reprint text, printed on reprints only.
     */
    public static final String REPRINT = "%REPRINT%";

    // behavior for parseTextElement
    public static final String IF_ORIGINAL = "%IF_ORIGINAL%";
    public static final String IF_REPRINT = "%IF_REPRINT%";
    public static final String END_IF = "%END_IF%";

    /**
     * Separates fields within a line.
     */
    public static final String FIELD_SEPARATOR = "%!!%";

    /** Marks the beginning of an aligned field. */
    public static final String ALIGNED_FIELD_MARKER_START = "%||*";
    /** Marks the end of an aligned field. */
    public static final String ALIGNED_FIELD_MARKER_END = "*||%";
    /** Marks the beginning and end of an aligned field with the given id. */
    public static final String ALIGNED_FIELD_MARKER = "%||*{0}*||%";

}
