/*
 * Shows a single Swing button only while PIN entry is enabled. Pressing the button hides it and
 * hands a fixed PIN block and security data back to the owning service through pinEntryComplete.
 */
package dtv.hardware.service.pinpad;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class PinPadPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    final SwingPinPadService parent_;

    private boolean pinEntryEnabled_;

    private final JButton pinEnterButton = new JButton();

    public PinPadPanel(final SwingPinPadService argParent) {
        super();
        this.parent_ = argParent;
        this.pinEnterButton.setText("Finish PIN Entry");
        this.pinEnterButton.setMinimumSize(new Dimension(100, 100));
        this.pinEnterButton.setMaximumSize(new Dimension(100, 100));
        this.pinEnterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Turn the button off before reporting, so a second click cannot report the PIN
                // twice.
                setPinEntryEnabled(false);
                // fixed test PIN block and additional security data
                parent_.pinEntryComplete("DB4F1A17B3FDFE6A", "FFFFABABAB000000082A");
            }
        });

        this.add(this.pinEnterButton);

        // The panel starts with the button hidden, so nothing shows until the service calls
        // setPinEntryEnabled(true).
        setPinEntryEnabled(false);
    }

    public boolean getPinEntryEnabled() {
        return pinEntryEnabled_;
    }

    /**
     * Enabled and visible always change together, so the button can be clicked only while it is
     * shown.
     */
    public void setPinEntryEnabled(boolean newValue) {
        pinEntryEnabled_ = newValue;
        pinEnterButton.setEnabled(pinEntryEnabled_);
        pinEnterButton.setVisible(pinEntryEnabled_);
    }

}
