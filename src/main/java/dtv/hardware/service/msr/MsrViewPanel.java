/*
 * Swing panel for driving a simulated card reader by hand: an editable dropdown of card strings
 * from the callback, plus a swipe button. Pressing the button, or typing Alt+m anywhere in the
 * application while the panel is enabled, sends the selected or typed string to the callback's
 * swipeOccurred. Enabling and disabling the panel adds and removes the global key dispatcher that
 * catches the Alt+m shortcut.
 */
package dtv.hardware.service.msr;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel that is a Card dropdown and a swipe button for debugging the Swing MSR service.
 *
 */
/* package */ class MsrViewPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Replaced by makeCardCombo during construction, so doSwipe reads the combo that is actually
     * shown.
     */
    private JComboBox<String> cardCombo_ = new JComboBox<String>();
    private final ISwingMsrCallback parent_;
    
    private final KeyEventDispatcher dispatcher_ = e -> {
        // Matches only the KEY_TYPED event for 'm' with Alt held, so the pressed and released
        // events of the same keystroke do not swipe again.
        if ((e.getID() == KeyEvent.KEY_TYPED)
                && (e.getKeyChar() == 'm')
                && ((e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK)) {
            doSwipe();
        }
        // Returning false lets normal dispatch carry on, so the keystroke still reaches the
        // focused component.
        return false; // Returning false... Let someone else do something with this event
    };

    public MsrViewPanel(ISwingMsrCallback argParent) {
        super(new GridBagLayout());
        parent_ = argParent;
        setBorder(new TitledBorder(parent_.getUiTitle()));
        setRequestFocusEnabled(true);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(new JLabel("Card:"), constraints);
        // The constraints object is reused, so the inset and fill set for the combo are reset
        // before the button is added.
        constraints.insets.right = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx++;
        add(makeCardCombo(), constraints);
        constraints.insets.right = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx++;
        add(makeSwipeButton(), constraints);
    }

    /**
     * {@inheritDoc}
     *
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean argEnabled) {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if (argEnabled) {
            // The dispatcher is registered with the application-wide focus manager, so the
            // shortcut works whichever component has focus, but only while this panel is enabled.
            kfm.addKeyEventDispatcher(dispatcher_);
        }
        else {
            kfm.removeKeyEventDispatcher(dispatcher_);
        }
        super.setEnabled(argEnabled);
    }

    /**
     * Passes the selected card data to the callback as a swipe.
     */
    private void doSwipe() {
        // With an editable combo the selected item may be text the user typed, not one of the
        // listed cards.
        parent_.swipeOccurred(cardCombo_.getSelectedItem().toString());
    }

    /**
     * Builds the editable dropdown filled with the callback's cards.
     *
     * @return the card dropdown
     */
    private JComboBox<String> makeCardCombo() {
        JComboBox<String> combo = new JComboBox<String>();
        Dimension size = new Dimension(250, 30);
        combo.setMaximumSize(size);
        combo.setMinimumSize(size);
        combo.setPreferredSize(size);
        combo.setEditable(true);
        combo.setMaximumRowCount(12);
        parent_.getCards().stream().forEach(c -> combo.addItem(c));

        // Stores the new combo in the field read by doSwipe, replacing the one created by the
        // field initialiser.
        cardCombo_ = combo;
        return combo;
    }

    private JButton makeSwipeButton() {
        JButton swipeButton = new JButton("swipe");
        swipeButton.addActionListener(e -> doSwipe());
        return swipeButton;
    }
}
