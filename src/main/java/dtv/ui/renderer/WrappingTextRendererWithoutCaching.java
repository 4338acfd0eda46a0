package dtv.ui.renderer;

import dtv.ui.RendererData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Draws the text of a {@link RendererData} wrapped at word boundaries to the width of the area
 * less the margins, aligned as the data says. Lines are worked out again on every paint.
 */
public class WrappingTextRendererWithoutCaching {
    private final Color color_;
    private final Font font_;

    /**
     * @param argColor the text color used when the data sets none
     * @param argFont the font used when the data sets none
     */
    public WrappingTextRendererWithoutCaching(Color argColor, Font argFont) {
        color_ = argColor;
        font_ = argFont;
    }

    /**
     * Paints the data's text in the area (x, y, width, height) less the data's margins.
     *
     * @param argComponent the component painted on (for its font metrics)
     * @param argBackground a color to fill the area with first, or null to leave it
     */
    public void paint(Graphics g, Component argComponent, RendererData argData, int x, int y, int argWidth,
            int argHeight, Color argBackground) {
        if (argBackground != null) {
            g.setColor(argBackground);
            g.fillRect(x, y, argWidth, argHeight);
        }
        String text = argData.getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        Font font = argData.getFont() != null ? argData.getFont() : font_;
        Color color = argData.getColor() != null ? argData.getColor() : color_;
        if (font != null) {
            g.setFont(font);
        }
        // Metrics for the font just set on g, so the lines are measured with the font they are
        // drawn in.
        FontMetrics fm = argComponent != null ? argComponent.getFontMetrics(g.getFont()) : g.getFontMetrics();
        Insets m = argData.getMargin();
        int left = x + m.left;
        int top = y + m.top;
        // At least 1, so wrapping still has a positive width when the margins are wider than the
        // area.
        int width = Math.max(argWidth - m.left - m.right, 1);
        int height = argHeight - m.top - m.bottom;
        List<String> lines = wrap(text, fm, width);
        int textHeight = lines.size() * fm.getHeight();
        int lineY;
        switch (argData.getVerticalAlignment()) {
            case SwingConstants.BOTTOM:
                // Text taller than the area starts above it for BOTTOM and CENTER; nothing is
                // clipped here.
                lineY = top + height - textHeight;
                break;
            case SwingConstants.CENTER:
                // e.g. height 100 and three lines of 20 give lineY = top + 20.
                lineY = top + (height - textHeight) / 2;
                break;
            default:
                lineY = top;
        }
        if (color != null) {
            g.setColor(color);
        }
        for (String line : lines) {
            int lineWidth = fm.stringWidth(line);
            int lineX;
            switch (argData.getHorizontalAlignment()) {
                case SwingConstants.RIGHT:
                case SwingConstants.TRAILING:
                    // TRAILING is drawn as right; LEADING falls to the left default.
                    lineX = left + width - lineWidth;
                    break;
                case SwingConstants.CENTER:
                    lineX = left + (width - lineWidth) / 2;
                    break;
                default:
                    lineX = left;
            }
            // drawString takes the baseline, so each line is moved down by the ascent from its
            // top.
            g.drawString(line, lineX, lineY + fm.getAscent());
            lineY += fm.getHeight();
        }
    }

    /** Splits the text at line breaks, then fills each line word by word up to the width. */
    private static List<String> wrap(String argText, FontMetrics fm, int argWidth) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so blank lines are kept as empty lines,
        // including one at the end.
        for (String para : argText.split("\r?\n", -1)) {
            StringBuilder line = new StringBuilder();
            // A word wider than the width is never broken: it gets its own line and runs past the
            // edge.
            for (String word : para.split(" +")) {
                if (line.length() > 0 && fm.stringWidth(line + " " + word) > argWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
