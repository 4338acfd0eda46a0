package dtv.pos.ui.component;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label of the POS UI.
 */
public class PosLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public PosLabel() {
        super();
    }

    /**
     * Package-private, so only labels in this package can be built with an icon.
     */
    PosLabel(Icon argIcon) {
        super(argIcon);
    }
}
