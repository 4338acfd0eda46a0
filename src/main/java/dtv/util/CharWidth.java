package dtv.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;

/**
 * Tells which characters take two columns on a fixed-width display (East Asian wide and
 * full-width characters).
 */
public class CharWidth {

    /** @return true if the character takes two columns */
    public boolean isWide(char argChar) {
        int w = UCharacter.getIntPropertyValue(argChar, UProperty.EAST_ASIAN_WIDTH);
        // Narrow, half-width, neutral and ambiguous characters all count as one column.
        return w == UCharacter.EastAsianWidth.WIDE || w == UCharacter.EastAsianWidth.FULLWIDTH;
    }
}
