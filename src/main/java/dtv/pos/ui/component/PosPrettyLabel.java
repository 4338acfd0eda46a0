package dtv.pos.ui.component;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A label drawn with smoothed text whose image can be stretched across its whole width.
 */
public class PosPrettyLabel extends PosLabel {
    private static final long serialVersionUID = 1L;

    private boolean horizontallyStretched_;

    public PosPrettyLabel(ImageIcon argIcon) {
        super(argIcon);
    }

    /** Sets whether the image is drawn stretched to the width of the label (inside its insets). */
    public void setIsHorizontallyStretched(boolean argStretched) {
        horizontallyStretched_ = argStretched;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Painting uses a copy, so the text hint does not carry over to other painting on the same
        // Graphics. The copy is disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Icon icon = getIcon();
            // Stretching applies only to an ImageIcon on a label without text. Otherwise the usual
            // label painting draws text and icon.
            if (horizontallyStretched_ && icon instanceof ImageIcon && (getText() == null || getText().isEmpty())) {
                Insets in = getInsets();
                int h = icon.getIconHeight();
                // The height stays the icon's and is centred; only the width stretches. E.g.
                // height 40, insets 2 and 2, icon 20: y = 2 + (40 - 4 - 20) / 2 = 10.
                int y = in.top + (getHeight() - in.top - in.bottom - h) / 2;
                g2.drawImage(((ImageIcon) icon).getImage(), in.left, y, getWidth() - in.left - in.right, h, this);
            } else {
                super.paintComponent(g2);
            }
        } finally {
            g2.dispose();
        }
    }
}
