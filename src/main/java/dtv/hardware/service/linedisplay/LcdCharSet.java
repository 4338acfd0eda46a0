package dtv.hardware.service.linedisplay;

import java.text.Normalizer;

/**
 * The 5x7 dot glyphs of the simulated LCD: one {@link LcdChar} per printable ASCII character. Each scan
 * line holds 5 bits, the leftmost dot in bit 0x10 (see {@link LcdCell}).
 */
public class LcdCharSet
{
    /**
     * Built once when the class loads; the glyph table is never changed after the constructor.
     */
    private static final LcdCharSet INSTANCE = new LcdCharSet();

    /** Seven base-32 digits (one per scan line, top first) for each character from ' ' to '~'. */
    private static final String GLYPHS = "00000004444404aaa0000aavavaa4fke5u4op248j3cik8lidc480000"
        + "2488842842224804lel40044v4400000c48000v00000000cc01248g0"
        + "ehjlphe4c4444eeh1248vv2421he26aiv22vgu11he68guhhev124888"
        + "ehhehheehhf12c0cc0cc00cc0c48248g84200v0v008421248eh12404"
        + "eh1dlleehhhvhhuhhuhhuehggghesihhhisvgguggvvggugggehgnhhf"
        + "hhhvhhhe44444e72222ichikokihggggggvhrllhhhhhpljhhehhhhhe"
        + "uhhugggehhhliduhhukihfgge11uv444444hhhhhhehhhhha4hhhllla"
        + "hha4ahhhhha444v1248gve88888e0g84210e22222e4ah0000000000v"
        + "842000000e1fhfggmphhu00egghe11djhhf00ehvge698s8880fhhf1e"
        + "ggmphhh40c444e20622icggikokic44444e00qllhh00mphhh00ehhhe"
        + "00uhugg00djf1100mpggg00ege1u88s889600hhhjd00hhha400hhlla"
        + "00ha4ah00hhf1e00v248v244844244444448442448008l200";

    private static final char FIRST = ' ';

    /**
     * Seven digits make one glyph: e.g. 665 digits give the 95 characters from ' ' to '~'.
     */
    private final LcdChar[] chars_ = new LcdChar[GLYPHS.length() / 7];

    public static LcdCharSet getInstance()
    {
        return INSTANCE;
    }

    private LcdCharSet()
    {
        for (int i = 0; i < chars_.length; i++)
        {
            int[] scanLines = new int[7];
            for (int line = 0; line < 7; line++)
            {
                // Radix 32 reads '0'-'9' as 0-9 and 'a'-'v' as 10-31, which are the five dots of a
                // scan line.
                scanLines[line] = Character.digit(GLYPHS.charAt((i * 7) + line), 32);
            }
            chars_[i] = new LcdChar(scanLines);
        }
    }

    /**
     * Returns the glyph of a character. An accented letter shows as its base letter (e.g. 'é' as 'e');
     * a character with no glyph gives null, which an {@link LcdCell} shows blank.
     */
    public LcdChar getCharacter(char argCharacter)
    {
        char c = argCharacter;
        // Only characters outside the table are normalized. NFD puts the base letter first and the
        // combining marks after it, so charAt(0) is the base letter. A character with no
        // decomposition comes back unchanged and gets null below.
        if ((c < FIRST) || (c >= FIRST + chars_.length))
        {
            c = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
        }
        int index = c - FIRST;
        // The index is negative for control characters, so both bounds are checked.
        return ((index >= 0) && (index < chars_.length)) ? chars_[index] : null;
    }
}
