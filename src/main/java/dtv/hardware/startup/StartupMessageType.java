/*
 * Each startup message kind carries a foreground colour, a font and an indent for whatever renders
 * it. Kinds that name no font get 12-point Arial from getDefaultFont, while HEADING, START and END
 * request 12-point bold Arial through getFont. The constructors chain down to the two-argument
 * one, which alone stores colour and font; the indent is set only by the three-argument one.
 */
package dtv.hardware.startup;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

public enum StartupMessageType {
    /**
     * Goes through the colour-and-indent constructor, so it gets the default font and an indent of
     * 10.
     */
    DETAIL(Color.GRAY, 10),
    INFO(Color.DARK_GRAY),
    ERROR(Color.RED),
    HEADING(Color.DARK_GRAY, getFont("Arial", 12, "Bold")),
    START(Color.DARK_GRAY, getFont("Arial", 12, "Bold")),
    END(Color.DARK_GRAY, getFont("Arial", 12, "Bold"));

    /**
     * provide a default font
     */
    private static Font getDefaultFont() {
        Map<TextAttribute, Object> fontAttribs = new HashMap<>();
        fontAttribs.put(TextAttribute.FAMILY, "Arial");
        fontAttribs.put(TextAttribute.SIZE, 12f);
        return (Font.getFont(fontAttribs));
    }

    /**
     * getFont
     *
     * @return Font
     */
    private static Font getFont(String argFamily, int argSize, String argWeight) {
        Map<TextAttribute, Object> fontAttribs = new HashMap<>();
        fontAttribs.put(TextAttribute.FAMILY, argFamily);
        fontAttribs.put(TextAttribute.SIZE, (float) argSize);
        // Any weight string other than exactly "Bold" gives regular weight.
        fontAttribs.put(TextAttribute.WEIGHT, "Bold".equals(argWeight) ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        return (Font.getFont(fontAttribs));
    }

    /**
     * Constructor
     */
    StartupMessageType(Color argForeground) {
        this(argForeground, getDefaultFont());
    }

    StartupMessageType(Color argForeground, Font argFont) {
        foreground_ = argForeground;
        font_ = argFont;
    }

    StartupMessageType(Color argForeground, Font argFont, int argIdent) {
        this(argForeground, argFont);
        ident_ = argIdent;
    }

    StartupMessageType(Color argForeground, int argIdent) {
        this(argForeground, getDefaultFont(), argIdent);
    }

    Color foreground_;
    Font font_;
    /**
     * Stays at the int default of 0 for every kind except DETAIL.
     */
    private int ident_;

    /**
     * getFont
     *
     * @return
     */
    public Font getFont() {
        return font_;
    }

    /**
     * getForeground
     *
     * @return
     */
    public Color getForeground() {
        return foreground_;
    }

    /**
     * getIdent
     *
     * @return
     */
    public int getIdent() {
        return ident_;
    }

}
