/*
 * UnifiedPOS escape sequences to embed in printer text, each being ESC and a bar followed by a
 * command code.
 */
package dtv.hardware.posprinting;

public interface JposPrintFormatConst {
    /**
     * The ESC character (0x1B) followed by a vertical bar; every constant below begins with it.
     */
    public static final String JPOS_ESC = "\u001B|";
    public static final String BOLD_JPOS = JPOS_ESC + "bC";
    public static final String UNDERLINED_JPOS = JPOS_ESC + "uC";
    public static final String ITALICS_JPOS = JPOS_ESC + "iC";
    public static final String REVERSE_VIDEO_JPOS = JPOS_ESC + "rvC";
    public static final String ALIGN_CENTER_JPOS = JPOS_ESC + "cA";
    public static final String ALIGN_RIGHT_JPOS = JPOS_ESC + "rA";
    public static final String DOUBLE_WIDE = JPOS_ESC + "2C";
    public static final String DOUBLE_HIGH = JPOS_ESC + "3C";
    public static final String DOUBLE_HIGH_AND_WIDE = JPOS_ESC + "4C";
    /**
     * Resets all the character attributes set above to normal printing.
     */
    public static final String NORMAL_JPOS = JPOS_ESC + "N";
    /**
     * The feed-and-cut command with 100, which is a full cut.
     */
    public static final String PAPER_CUT = JPOS_ESC + "100fP";

}
