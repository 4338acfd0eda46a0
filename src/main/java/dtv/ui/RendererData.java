package dtv.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.SwingConstants;

/**
 * What a text renderer draws and how: text, font, color, alignment and margins. Unset font and
 * color fall back to the renderer's own.
 */
public class RendererData {
    private String text_;
    private Font font_;
    private Color color_;
    /**
     * Left and top by default; the renderer draws any alignment value it does not know as left or
     * top.
     */
    private int horizontalAlignment_ = SwingConstants.LEFT;
    private int verticalAlignment_ = SwingConstants.TOP;
    private Insets margin_ = new Insets(0, 0, 0, 0);

    public String getText() {
        return text_;
    }

    public void setText(String argText) {
        text_ = argText;
    }

    public Font getFont() {
        return font_;
    }

    public void setFont(Font argFont) {
        font_ = argFont;
    }

    public Color getColor() {
        return color_;
    }

    public void setColor(Color argColor) {
        color_ = argColor;
    }

    /** @return SwingConstants LEFT, CENTER or RIGHT */
    public int getHorizontalAlignment() {
        return horizontalAlignment_;
    }

    public void setHorizontalAlignment(int argAlignment) {
        horizontalAlignment_ = argAlignment;
    }

    /** @return SwingConstants TOP, CENTER or BOTTOM */
    public int getVerticalAlignment() {
        return verticalAlignment_;
    }

    public void setVerticalAlignment(int argAlignment) {
        verticalAlignment_ = argAlignment;
    }

    /** The text position relative to an icon is not kept: the renderer draws no icon. */
    public void setHorizontalTextPosition(int argPosition) {
    }

    /** The text position relative to an icon is not kept: the renderer draws no icon. */
    public void setVerticalTextPosition(int argPosition) {
    }

    /** @return the space kept free around the text */
    public Insets getMargin() {
        // This is the held Insets object itself, not a copy, so changing its fields changes this
        // data.
        return margin_;
    }

    public void setMargin(Insets argMargin) {
        // A null margin is stored as zero insets, so getMargin never returns null and the renderer
        // reads its sides directly.
        margin_ = argMargin == null ? new Insets(0, 0, 0, 0) : argMargin;
    }
}
