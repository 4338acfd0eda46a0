/*
 * Shows a simulated cash drawer as a Swing panel with Open and Close buttons, a lock toggle and a
 * status label, and keeps the host frame's icon image in step with the drawer state. Button clicks
 * and an Alt+C key shortcut call open or close on the shared CashDrawerModel. The model reports
 * changes back through a CashDrawerListener; its events drive setOpened and setClosed, which both
 * finish in updateButtonState. The constructor registers an application-wide key dispatcher, so
 * shutdown must be called when the panel is discarded.
 */
package dtv.hardware.service.cashdrawer;

import dtv.hardware.service.JposServiceFrame;
import dtv.ui.UIServices;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import jpos.CashDrawerConst;

import org.apache.log4j.Logger;

class CashDrawerViewPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    static final Logger logger_ = Logger.getLogger(CashDrawerViewPanel.class);

    /**
     * Resources are looked up next to this class, and a missing file yields a null URL, which
     * loadIcon and loadImage turn into an empty fallback instead of failing.
     */
    private static final URL DRAWER_OPENED_IMAGE_LOCATION =
            CashDrawerViewPanel.class.getResource("opened.gif");

    private static final URL DRAWER_CLOSED_IMAGE_LOCATION =
            CashDrawerViewPanel.class.getResource("closed.gif");

    private static final URL LOCKED_IMAGE_LOCATION =
            CashDrawerViewPanel.class.getResource("locked.gif");

    private static final URL UNLOCKED_IMAGE_LOCATION =
            CashDrawerViewPanel.class.getResource("unlocked.gif");

    final JposServiceFrame frame_;
    
    final CashDrawerModel model_;

    JButton closeButton_ = new JButton();

    JButton openButton_ = new JButton();

    Icon drawerOpenedIcon_;

    Icon drawerClosedIcon_;

    Image drawerOpenedImage_;

    Image drawerClosedImage_;

    private final Icon drawerLockedIcon_;

    private final Icon drawerUnlockedIcon_;

    /**
     * Registered with the current KeyboardFocusManager, so it sees key events for every component
     * in the application, not only this panel. Alt+C closes the drawer only when the model reports
     * it opened. Masking with ALT_DOWN_MASK means other held modifiers do not block the shortcut.
     * Returning false lets every event, the shortcut included, continue through normal dispatch.
     */
    private final KeyEventDispatcher dispatcher_ = new KeyEventDispatcher() {

        @Override
        public boolean dispatchKeyEvent(final KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_TYPED &&
                    e.getKeyChar() == 'c' &&
                    (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == 512 &&
                    model_ != null &&
                    model_.isOpened()) {
                model_.close();
            }            
            return false;
        }
    };

    JLabel statusLabel_ = new JLabel();

    GridBagLayout gridBagLayout_ = new GridBagLayout();

    JToggleButton lockToggle_ = new JToggleButton();

    CashDrawerViewPanel (final CashDrawerModel model) {
        frame_ = JposServiceFrame.getInstance();
        
        model_ = model;
        // Handing the toggle's ButtonModel to the model means the model and this view read one
        // shared lock flag.
        model.setLockedModel(lockToggle_.getModel());
        model.addActionListener(new CashDrawerListener() {

            @Override
            public void drawerStateChanged(final CashDrawerStatusEvent e) {
                // The switch runs inside a Runnable passed to UIServices.invoke, and event types
                // other than drawer closed and drawer open are ignored.
                UIServices.invoke(new Runnable() {
                    
                    @Override
                    public void run() {
                        switch (e.getType().toJposEnum()) {
                        case CashDrawerConst.CASH_SUE_DRAWERCLOSED: {
                            setClosed();
                            break;
                        }
                        case CashDrawerConst.CASH_SUE_DRAWEROPEN: {
                            setOpened();
                            break;
                        }
                        }
                    }
                });
            }
        });

        drawerOpenedImage_  = loadImage (DRAWER_OPENED_IMAGE_LOCATION);
        drawerClosedImage_  = loadImage (DRAWER_CLOSED_IMAGE_LOCATION);
        drawerOpenedIcon_   = loadIcon  (DRAWER_OPENED_IMAGE_LOCATION);
        drawerClosedIcon_   = loadIcon  (DRAWER_CLOSED_IMAGE_LOCATION);

        drawerLockedIcon_   = loadIcon  (LOCKED_IMAGE_LOCATION);
        drawerUnlockedIcon_ = loadIcon  (UNLOCKED_IMAGE_LOCATION);

        final Dimension openClosedButtonSizeDimension =
                new Dimension(78, 40);
        closeButton_.setMaximumSize(openClosedButtonSizeDimension);
        closeButton_.setMinimumSize(openClosedButtonSizeDimension);
        closeButton_.setPreferredSize(openClosedButtonSizeDimension);
        closeButton_.setText("Close");
        closeButton_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent argE) {
                model_.close();
            }
        });
        openButton_.setMaximumSize(openClosedButtonSizeDimension);
        openButton_.setMinimumSize(openClosedButtonSizeDimension);
        openButton_.setPreferredSize(openClosedButtonSizeDimension);
        openButton_.setText("Open");
        openButton_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent argE) {
                model_.open();
            }
        });

        final Dimension lockSizeDimension = new Dimension(40, 40);
        lockToggle_.setMaximumSize(lockSizeDimension);
        lockToggle_.setMinimumSize(lockSizeDimension);
        lockToggle_.setPreferredSize(lockSizeDimension);
        lockToggle_.setIcon(drawerUnlockedIcon_);
        lockToggle_.setSelectedIcon(drawerLockedIcon_);
        lockToggle_.addActionListener(new ActionListener() {
            @Override 
            public void actionPerformed (final ActionEvent argE) {
                updateButtonState();
            }
        });

        final Dimension statusSizeDimension = new Dimension(168, 40);
        statusLabel_.setMaximumSize(statusSizeDimension);
        statusLabel_.setMinimumSize(statusSizeDimension);
        statusLabel_.setPreferredSize(statusSizeDimension);
        statusLabel_.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel_.setHorizontalTextPosition(SwingConstants.LEADING);

        // Row 0 holds Open in column 0, the lock in column 1 and Close in column 2; row 1 is the
        // status label spanning all three columns and filling its cell.
        setLayout(gridBagLayout_);
        add(closeButton_, new GridBagConstraints(
                2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(statusLabel_, new GridBagConstraints(
                0, 1, 3, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(openButton_, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(lockToggle_, new GridBagConstraints(
                1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // No event reports the state the model already has, so it is shown here, which also sets
        // the initial button enablement.
        if (model_.isOpened()) {
            setOpened();
        } else {
            setClosed();            
        }
        
        // Without the matching shutdown call, the focus manager keeps this dispatcher, and through
        // it the panel and model, reachable.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher_);
    }

    /**
     * Called from the model listener and once from the constructor; the label and frame icon
     * switch to closed before the buttons are recomputed.
     */
    void setClosed() {
        frame_.setIconImage(drawerClosedImage_);
        statusLabel_.setIcon(drawerClosedIcon_);
        statusLabel_.setText("closed");
        updateButtonState();
    }

    /**
     * While the lock toggle is selected, an open report is only logged and the label and frame
     * icon keep their old look. updateButtonState still reads the model, so Close becomes enabled
     * if the model says opened.
     */
    void setOpened() {
        if (lockToggle_.isSelected()) {
            logger_.debug("drawer is locked");
        } else {
            statusLabel_.setText("opened");
            statusLabel_.setIcon(drawerOpenedIcon_);
            frame_.setIconImage(drawerOpenedImage_);
        }
        updateButtonState();
    }
    
    /**
     * Removes the dispatcher added in the constructor; call it once, when the panel leaves the
     * frame.
     */
    void shutdown() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher_);
    }

    /**
     * Close is enabled exactly when the model reports opened, and Open only when the panel is
     * unlocked and the drawer closed. For example, unlocked and opened gives Open off and Close
     * on, while locked always leaves Open off.
     */
    void updateButtonState() {
        boolean opened = model_.isOpened();
        if (lockToggle_.isSelected()) {
            openButton_.setEnabled(false);
        } else {
            openButton_.setEnabled(!opened);            
        }
        closeButton_.setEnabled(opened);
    }

    /**
     * A null URL, or an exception while building the icon (which is logged), leads to the fallback
     * below.
     */
    private Icon loadIcon(final URL location) {

        if (location != null) {
            try {
                return new ImageIcon(location);
            } catch (final Exception ex) {
                logger_.error("unable to load image '" + location + "'",
                        ex);
            }
        }

        // nothing could be loaded; fall back to an empty icon
        return new ImageIcon(new byte[0]);
    }
    
    /**
     * Works like loadIcon but builds an AWT Image through the panel's toolkit, for use as the
     * frame icon.
     */
    private Image loadImage(final URL location) {

        if (location != null) {
            try {
                return getToolkit().createImage(location);
            } catch (final Exception ex) {
                logger_.error("unable to load image '" + location + "'",
                        ex);
            }
        }
        
        // nothing could be loaded; fall back to an empty image
        return new ImageIcon(new byte[0]).getImage();
    }

}
