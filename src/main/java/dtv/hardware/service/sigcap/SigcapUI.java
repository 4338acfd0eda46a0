/*
 * Shows a full-screen undecorated dialog where the user signs with the mouse, and reports the
 * captured points to an ISigcapCallback. Configuration such as precision, size, always-on-top,
 * cancel visibility and the accept mouse button is read from the callback with defaults. The
 * Mouser on the drawing panel writes points into points_, and SigcapPanel paints them back as line
 * segments. addPoint swaps the second button from Cancel to Clear and reveals Accept. Accept or
 * the configured mouse button calls signatureComplete, while Cancel on an empty pad reports
 * through the same callback with the flag set. Dialog building is lazy and happens on the first
 * show.
 */
package dtv.hardware.service.sigcap;

import dtv.hardware.HardwareI18nHelper;
import dtv.i18n.FormattableFactory;
import dtv.i18n.OutputContextType;
import dtv.pos.ui.component.PosPrettyLabel;
import dtv.pos.ui.component.PosWrappingLabel;
import dtv.ui.UIResourceManager;
import dtv.ui.UIServices;
import dtv.ui.layout.TableLayout;
import dtv.ui.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.plaf.BorderUIResource;

public class SigcapUI {

    static final String SIGN_BELOW = "Please Sign";

    private static final int DEFAULT_SLOPE_PRECISION = 8;

    /**
     * The button captions are translated once, when the class loads. ACCEPT labels the OK button;
     * CLEAR and CANCEL take turns as the text of the single second button.
     */
    private static final String ACCEPT = HardwareI18nHelper.getInstance().makeTranslatable(
            "_sigCapAcceptButton").toString();

    private static final String CLEAR = HardwareI18nHelper.getInstance().makeTranslatable(
            "_sigCapClearButton").toString();

    private static final String CANCEL = HardwareI18nHelper.getInstance().makeTranslatable(
            "_sigCapCancelButton").toString();

    /**
     * The callback supplies every configuration value through get(key, default, flag) and receives
     * the final point array.
     */
    final ISigcapCallback callback_;

    /**
     * points_ is written by the Mouser through addPoint, read by SigcapPanel.paint, and handed out
     * by signatureComplete or the cancel path.
     */
    final SignaturePoints points_;

    /**
     * The dialog is created lazily by getContainer and set back to null by dispose, so the next
     * show builds a fresh one.
     */
    JDialog container_ = null;

    private SigcapPanel panel_ = null;

    private JLabel messageLabel_ = null;

    private JButton okButton_ = null;

    private JButton clearCancelButton_ = null;

    /**
     * A single action instance backs the Clear/Cancel button and, when cancel is hidden, the
     * dialog's window-closing handler as well.
     */
    private ClearCancelAction clearCancelAction_ = null;

    public SigcapUI(ISigcapCallback argCallback) {
        callback_ = argCallback;
        // The precision goes to the MathContext used when merging collinear points, and defaults
        // to 8 significant digits.
        int precision = callback_.get("slopePrecision", DEFAULT_SLOPE_PRECISION, true);
        points_ = new SignaturePoints(precision);
    }

    /**
     * The message is set and the pad reset before show, so the dialog never appears with stale
     * text or strokes. getMessageLabel creates the label on demand, which lets this run before the
     * dialog exists.
     */
    public void beginCapture(String argMessage) {
        setMessage(argMessage);
        clearInput();
        show();
    }

    /**
     * After clearing, Accept is hidden because there is nothing to accept. The second button
     * reverts to Cancel, or is hidden when showCancel is false. Repainting is skipped until the
     * panel is visible.
     */
    public void clearInput() {
        points_.clear();
        if ((panel_ != null) && panel_.isVisible()) {
            panel_.repaint();
        }
        if (okButton_ != null) {
            okButton_.setVisible(false);
        }
        if (clearCancelButton_ != null) {
            if (getShowCancel()) {
                clearCancelButton_.setText(CANCEL);
            } else {
                clearCancelButton_.setVisible(false);
            }
        }
    }

    /**
     * The dialog is hidden, then its components are removed and it is disposed. Because panel_ and
     * container_ become null, a later beginCapture rebuilds both.
     */
    public void dispose() {
        hide();
        panel_ = null;
        if (container_ != null) {
            container_.removeAll();
            container_.dispose();
            container_ = null;
        }
    }

    public void endCapture() {
        hide();
    }

    /**
     * A null message shows as an empty label. Revalidate is called because a wrapping label's
     * height can change with its text.
     */
    public void setMessage(Object argObject) {
        getMessageLabel().setText((argObject == null) ? "" : argObject.toString());
        getMessageLabel().revalidate();
        getMessageLabel().repaint();
    }

    /**
     * Every point, including the (-1,-1) pen markers, makes Accept visible and turns the second
     * button into Clear, since there is now input to discard.
     */
    void addPoint(Point p) {
        points_.add(p);
        if (okButton_ != null) {
            okButton_.setVisible(true);
        }
        if (clearCancelButton_ != null) {
            clearCancelButton_.setText(CLEAR);
            clearCancelButton_.setVisible(true);
        }
        panel_.repaint();
    }

    /**
     * The dialog is built once, at full screen size. Its content panel is sized by setSize and
     * holds a five-row table: buttons, drawing panel, separator, "sign here" label and message.
     * Each row spans all three columns.
     */
    JDialog getContainer() {
        if (container_ == null) {
            container_ = instantiateContainer();
            container_.setAlwaysOnTop(getAlwaysOnTop());
            Rectangle screenBounds = UIServices.getScreenBounds();
            Dimension size = new Dimension(screenBounds.width, screenBounds.height);
            container_.setSize(size);
            container_.setPreferredSize(size);
            container_.setLayout(null);

            JPanel containerPanel = new JPanel();
            containerPanel.setLayout(new BorderLayout());
            container_.add(containerPanel, BorderLayout.CENTER);

            // Configured width and height override the screen size for the inner panel only; the
            // dialog itself stays full screen.
            setSize(containerPanel);

            JPanel borderPanel = new JPanel();
            borderPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            borderPanel.setBackground(UIResourceManager.
                    getInstance().getRGBColor("_colorPromptBackground"));
            TableLayout layout = new TableLayout();
            layout.setColumn(new double[] { -2.0, -1.0, -2.0 });
            layout.setRow(new double[] { -2.0, -1.0, -2.0, -2.0, -2.0 });
            borderPanel.setLayout(layout);

            // The button strip reports 10 px more than its natural height and paints a vertical
            // gradient behind its buttons.
            JPanel buttonPanel = new JPanel() {
                private static final long serialVersionUID = 1L;

                private Dimension rect = new Dimension();

                public Dimension getPreferredSize() {
                    Dimension pRect = super.getPreferredSize();
                    rect.width = pRect.width;
                    rect.height = pRect.height + 10;
                    return rect;
                }

                public void paint(Graphics g) {
                    Graphics2D g2d = (Graphics2D) g;
                    // The gradient runs from _colorListSelectionBackground at the bottom edge to
                    // _colorListSelectionBackground2 at the top.
                    GradientPaint paint =
                        new GradientPaint(0, getHeight(),
                                UIResourceManager.getInstance().getRGBColor(
                                        "_colorListSelectionBackground"),
                                0, 0,
                                UIResourceManager.getInstance().getRGBColor(
                                        "_colorListSelectionBackground2"));
                    g2d.setPaint(paint);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    // The fill is drawn before super.paint, so the buttons render on top of the
                    // gradient.
                    super.paint(g);
                }

            };
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            buttonPanel.setOpaque(false);
            buttonPanel.setLayout(new BorderLayout());
            TableLayoutConstraints tlc = new TableLayoutConstraints();
            tlc.col1 = 0;
            tlc.col2 = 2;
            tlc.row1 = 0;
            tlc.row2 = 0;
            borderPanel.add(buttonPanel, tlc);

            tlc.col1 = 0;
            tlc.col2 = 2;
            tlc.row1 = 1;
            tlc.row2 = 1;
            borderPanel.add(getPanel(), tlc);

            buttonPanel.add(getOkButton(), BorderLayout.EAST);

            // Both gradient endpoints use the same colour, so this button gets a solid fill
            // painted beneath its text.
            clearCancelButton_ = new JButton(getClearCancelAction()) {
                private static final long serialVersionUID = 1L;

                public void paint(Graphics g) {
                    Graphics2D g2d = (Graphics2D) g;
                    GradientPaint paint = new GradientPaint(0,
                            getHeight(),
                            UIResourceManager
                                    .getInstance()
                                    .getRGBColor(
                                            "_colorListSelectionBackgroundReturn"),
                            0,
                            0,
                            UIResourceManager
                                    .getInstance()
                                    .getRGBColor(
                                            "_colorListSelectionBackgroundReturn"));
                    g2d.setPaint(paint);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    super.paint(g);
                }
            };
            // With setOpaque(false) the superclass does not paint its own background over the
            // custom fill. With setFocusable(false) the button does not take keyboard focus.
            clearCancelButton_.setOpaque(false);
            clearCancelButton_.setFocusable(false);
            // The button's current insets are copied into an empty inner border, so the 2 px
            // coloured outline is added without losing the original padding.
            Insets insets = clearCancelButton_.getInsets();
            clearCancelButton_
                    .setBorder(new BorderUIResource.CompoundBorderUIResource(
                            BorderFactory
                                    .createLineBorder(
                                            UIResourceManager
                                                    .getInstance()
                                                    .getRGBColor(
                                                            "_colorListSelectionBackgroundReturn")
                                                    .brighter(), 2),
                            BorderFactory.createEmptyBorder(insets.top,
                                    insets.left, insets.bottom, insets.right))
                    );
            buttonPanel.add(clearCancelButton_, BorderLayout.WEST);

            // The button starts hidden when showCancel is false. It appears once addPoint switches
            // it to Clear.
            if (!getShowCancel()) {
                clearCancelButton_.setVisible(false);
            }
            clearCancelButton_.setPreferredSize(UIResourceManager.getInstance()
                    .getDimension("_sizeSignatureCaptureButtons"));

            tlc.row1 = 2;
            tlc.row2 = 2;
            tlc.col1 = 0;
            tlc.col2 = 2;
            PosPrettyLabel separatorLabel = new PosPrettyLabel(UIResourceManager
                            .getInstance().getImageIcon("_imageBlueSeparator2"));
            separatorLabel.setIsHorizontallyStretched(true);
            separatorLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            borderPanel.add(separatorLabel, tlc);

            tlc.row1 = 3;
            tlc.row2 = 3;
            tlc.col1 = 0;
            tlc.col2 = 2;
            JLabel signHereLabel = new JLabel(FormattableFactory.getInstance()
                    .getSimpleFormattable("_signHere").toString(OutputContextType.VIEW));
            signHereLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            borderPanel.add(signHereLabel, tlc);

            tlc.row1 = 4;
            tlc.row2 = 4;
            tlc.col1 = 0;
            tlc.col2 = 2;
            borderPanel.add(getMessageLabel(), tlc);

            containerPanel.add(borderPanel);
            // Packing is done before centering, so the panel has its final size when it is
            // positioned.
            container_.pack();
            UIServices.centerComponent(containerPanel, container_);
            container_.getRootPane().setOpaque(false);
            // The root pane is made transparent and the background set to black at alpha 128, so
            // the area around the panel shows as a translucent shade.
            container_.getContentPane().setBackground(new Color(0, 0, 0, 128));
            container_.setBackground(new Color(0, 0, 0, 128));
        }
        return container_;
    }

    /**
     * Nothing happens when the dialog was never built. Otherwise the visibility change is handed
     * to UIServices.invoke as a Runnable.
     */
    void hide() {
        if (container_ != null) {
            UIServices.invoke(new Runnable() {
                public void run() {
                    container_.setVisible(false);
                }
            }, true, true);
        }

    }

    /**
     * The dialog is hidden first, then the current points are passed to the callback with false.
     * The cancel path passes true instead.
     */
    void signatureComplete() {
        hide();
        callback_.signatureComplete(points_.getPointArray(), false);
    }

    private boolean getAlwaysOnTop() {
        return callback_.get("alwaysOnTop", true, true);
    }

    private ClearCancelAction getClearCancelAction() {
        if (clearCancelAction_ == null) {
            clearCancelAction_ = new ClearCancelAction();
        }
        return clearCancelAction_;
    }

    /**
     * -1 means unset: setSize keeps the screen height for any value of 0 or less.
     */
    private int getHeight() {
        return callback_.get("height", -1, false);
    }

    private JLabel getMessageLabel() {
        if (messageLabel_ == null) {
            messageLabel_ = new PosWrappingLabel();
            messageLabel_.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        return messageLabel_;
    }

    /**
     * The value is compared with MouseEvent.getButton(). The default 3 equals MouseEvent.BUTTON3,
     * and any value of -1 or less turns the shortcut off.
     */
    private int getMouseAcceptButton_() {
        return callback_.get("mouseAcceptButton", 3, false);
    }

    private JButton getOkButton() {
        if (okButton_ == null) {
            okButton_ = new JButton(new OkAction()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void paint(Graphics g) {
                    Graphics2D g2d = (Graphics2D) g;
                    GradientPaint paint = new GradientPaint(0,
                            getHeight(),
                            UIResourceManager
                                    .getInstance()
                                    .getRGBColor(
                                            "_colorTenderOptionSaleBg1"),
                            0,
                            0,
                            UIResourceManager
                                    .getInstance()
                                    .getRGBColor(
                                            "_colorTenderOptionSaleBg2"));
                    g2d.setPaint(paint);
                    g.fillRect(0, 0, getWidth(), getHeight());

                    super.paint(g);
                }
            };
            // On a freshly built button, visibility follows whether points already exist.
            okButton_.setVisible(!points_.isEmpty());
            okButton_.setOpaque(false);
            okButton_.setFocusable(false);
            Insets insets = okButton_.getInsets();
            okButton_.setBorder(new BorderUIResource.CompoundBorderUIResource(
                    BorderFactory.createLineBorder(UIResourceManager
                            .getInstance().getRGBColor("_colorTenderOptionSaleBg1")
                            .brighter(), 2),
                    BorderFactory.createEmptyBorder(insets.top, insets.left,
                            insets.bottom, insets.right)));

            okButton_.setPreferredSize(UIResourceManager.getInstance().getDimension(
                    "_sizeSignatureCaptureButtons"));
        }
        return okButton_;
    }

    private SigcapPanel getPanel() {
        if (panel_ == null) {
            panel_ = new SigcapPanel(getMouseAcceptButton_());
        }
        return panel_;
    }

    private boolean getShowCancel() {
        return callback_.get("showCancel", true, true);
    }

    private int getWidth() {
        return callback_.get("width", -1, true);
    }

    /**
     * When showCancel is true, closing the window does nothing. Otherwise a window-closing event
     * runs the Clear/Cancel action with a null event.
     */
    private JDialog instantiateContainer() {
        JDialog w = new JDialog();
        w.setUndecorated(true);
        if (getShowCancel()) {
            w.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        } else {
            final ClearCancelAction cancelAction = getClearCancelAction();
            w.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent argE) {
                    cancelAction.actionPerformed(null);
                }
            });
        }
        return w;
    }

    /**
     * For example, on a 1920x1080 screen with width 640 and no height set, the panel becomes
     * 640x1080.
     */
    private void setSize(JPanel c) {
        Rectangle screenBounds = UIServices.getScreenBounds();
        Dimension size = new Dimension(screenBounds.width, screenBounds.height);
        int w = getWidth();
        if (w > 0) {
            size.width = w;
        }
        int h = getHeight();
        if (h > 0) {
            size.height = h;
        }
        c.setPreferredSize(size);
        c.setSize(size);
    }

    /**
     * The dialog is built lazily inside the Runnable given to UIServices.invoke, then centred and
     * shown.
     */
    private void show() {
        UIServices.invoke(new Runnable() {
            public void run() {
                JDialog w = getContainer();
                UIServices.centerComponent(w);
                w.setVisible(true);
            }
        }, true, true);
    }

    /**
     * The behaviour depends on the current input. An empty pad reports a cancel, while a non-empty
     * pad is cleared and the button goes back to Cancel.
     */
    private class ClearCancelAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        ClearCancelAction() {
            super(CANCEL);
        }

        @Override
        public void actionPerformed(ActionEvent argE) {
            if (points_.isEmpty()) {
                hide();
                // The point array is still passed, empty here, with true marking this outcome
                // apart from an accept.
                callback_.signatureComplete(points_.getPointArray(), true);
            } else {
                clearInput();
            }
        }
    }

    /**
     * Each stroke is bracketed by (-1,-1) markers in points_, so that paint can leave gaps between
     * strokes.
     */
    private class Mouser extends MouseAdapter implements MouseMotionListener {

        private final int mouseAcceptButton_;

        private boolean penDown_ = false;

        Mouser(int argMouseAcceptButton) {
            mouseAcceptButton_ = argMouseAcceptButton;
        }

        @Override
        public void mouseClicked(MouseEvent argE) {
            // A click with the configured button accepts the signature without pressing Accept.
            if ((mouseAcceptButton_ > -1) && argE.getButton() == mouseAcceptButton_) {
                signatureComplete();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            boolean addPoint = true;
            // Drags outside the panel, whether at negative coordinates or beyond its width or
            // height, lift the pen instead of adding a point. Re-entering the panel starts a new
            // stroke.
            if (e.getX() >= 0 && e.getY() >= 0) {
                if (e.getSource() instanceof JComponent) {
                    JComponent source = (JComponent) e.getSource();
                    if (e.getX() > source.getWidth() || e.getY() > source.getHeight()) {
                        addPoint = false;
                    }
                }
            } else {
                addPoint = false;
            }
            
            if (addPoint) {
                setPenDown(true);
                addPoint(new Point(e.getX(), e.getY()));
            } else {
                setPenDown(false);
            }
            // The drag event is consumed after handling, so other listeners are told it has
            // already been dealt with.
            e.consume();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            setPenDown(false);
        }

        /**
         * A marker is added only when the state flips. For example, a drag to (10,10) followed by
         * a move records (-1,-1), (10,10), (-1,-1).
         */
        private void setPenDown(boolean s) {
            if (penDown_ != s) {
                addPoint(new Point(-1, -1));
            }
            penDown_ = s;
        }
    }

    private class OkAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        OkAction() {
            super(ACCEPT);
        }

        @Override
        public void actionPerformed(ActionEvent argE) {
            signatureComplete();
        }
    }

    /**
     * The panel is transparent, so only the stroke lines are drawn over the bordered panel behind
     * it.
     */
    private class SigcapPanel extends JPanel {

        private static final long serialVersionUID = 1L;

        SigcapPanel(int argMouseAcceptButton) {
            setOpaque(false);
            // The very large preferred size asks the table layout for as much room as the drawing
            // row can get.
            setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

            Mouser mouser = new Mouser(argMouseAcceptButton);
            addMouseListener(mouser);
            addMouseMotionListener(mouser);
        }

        @Override
        public void paint(Graphics g) {
            Point prev = null;
            for (Point curr : points_) {
                // A segment is drawn only when both of its endpoints are real points, so no line
                // crosses a (-1,-1) pen-up marker.
                if ((prev != null) && (prev.x != -1) && (prev.y != -1) && (curr.x != -1)
                        && (curr.y != -1)) {
                    g.drawLine(prev.x, prev.y, curr.x, curr.y);
                }
                prev = curr;
            }
        }
    }

}
