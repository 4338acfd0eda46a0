package dtv.pos.ui.component;

import dtv.ui.UIResourceManager;

import javax.swing.JPanel;

/**
 * A panel placed on a POS form; its subclasses reach the UI resources through {@link #UIRM}.
 */
public class PosFormPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /** The UI resources. */
    protected static final UIResourceManager UIRM = UIResourceManager.getInstance();
}
