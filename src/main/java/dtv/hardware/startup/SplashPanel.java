package dtv.hardware.startup;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.ui.RendererData;
import dtv.ui.UIResourceManager;
import dtv.ui.UIServices;
import dtv.ui.renderer.WrappingTextRendererWithoutCaching;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * A splash screen panel showing the version, copyright text, a loading icon and
 * hardware startup messages.
 *
 *
 */
public class SplashPanel extends JLayeredPane {

    private static final Logger logger_ = Logger.getLogger(SplashPanel.class);
    private static final long serialVersionUID  = 1L;

    // background image info
    private static final String BACKGROUND_IMAGE_KEY = "_imageSplash";
    /**
     * Resolved through UIResourceManager.getImageIcon in the constructor, so every instance gets
     * its own icon label.
     */
    private static final String LOADING_IMAGE_URL = "classpath:graphics/loader.gif";
    private static final Color TEXT_COLOR = Color.BLACK;
    /**
     * These fonts are looked up once, when the class is initialised, so UIResourceManager must be
     * ready before SplashPanel is first touched.
     */
    private static final Font VERSION_FONT = UIResourceManager.getInstance().getFont("_fontSplashVersion");
    private static final Font COPYRIGHT_FONT = UIResourceManager.getInstance().getFont("_fontSplashCopyright");
    private static final Font HARDWARE_FONT = UIResourceManager.getInstance().getFont("_fontSplashHardware");
    /**
     * Each ratio scales a position or size by the panel's current width or height. For example, a
     * 1024-pixel width puts the version text at x = round(1024 × 0.341796875) = 350.
     */
    private static final double VERSION_TEXT_X_TO_CONTAINER_WIDTH_RATIO = 0.341796875;

    private static final double VERSION_TEXT_Y_TO_CONTAINER_HEIGHT_RATIO = 0.3255208333333333;
    private static final double COPYRIGHT_WIDTH_TO_CONTAINER_WIDTH_RATIO = 0.29296875;
    private static final double COPYRIGHT_HEIGHT_TO_CONTAINER_HEIGHT_RATIO = 0.11458333333333333;
    private static final double COPYRIGHT_BOTTOM_MARGIN_TO_CONTAINER_HEIGHT_RATIO = 0.078125;
    private static final double COPYRIGHT2_BOTTOM_MARGIN_TO_CONTAINER_HEIGHT_RATIO = 0.0234375;
    private static final double HARDWARE_Y_TO_CONTAINER_HEIGHT_RATIO = 0.5338541666666666;
    private static final double HARDWARE_WIDTH_TO_CONTAINER_WIDTH_RATIO = 0.2744140625;
    private static final double HARDWARE_HEIGHT_TO_CONTAINER_HEIGHT_RATIO = 0.11458333333333333;
    private static final double LOADING_IMAGE_Y_TO_CONTAINER_HEIGHT_RATIO = 0.4817708333333333;
    /**
     * Both formattables are resolved once here; their text is rendered again each time the layout
     * is recomputed.
     */
    private final static IFormattable copyrightText = FormattableFactory.getInstance().
        getSimpleFormattable("_xstoreCopyrightMessage");
    private final static IFormattable copyrightText2 = FormattableFactory.getInstance().
        getSimpleFormattable("_xstoreCopyrightMessageOracle");
        
    private static SplashPanel _splashPanelInstance;
    /**
     * The instance is created lazily under the class lock, and every later call returns that same
     * object.
     */
    public static synchronized SplashPanel getSplashPanel() {
    	if (_splashPanelInstance == null) {
    		_splashPanelInstance = new SplashPanel();
    	}
    	return _splashPanelInstance;
    }

    /**
     * This is static, so it is shared by all instances. Until version() is called, string
     * concatenation paints it as "version null".
     */
    private static String version_;

    /**
     * paint reads this flag, and the hardware message is drawn only while it is true.
     */
    private final AtomicBoolean isLoading_ = new AtomicBoolean(false);
    private final BackdropPanel backdropPanel_ = new BackdropPanel();
    private final JLabel loadingIcon_;
    /**
     * These hold the size used for the last layout. Both start at 0, so the first paint at a
     * non-zero size triggers a layout.
     */
    private int displayResolutionX_;
    private int displayResolutionY_;

    /**
     * Create a new initial splash panel.
     */
    public SplashPanel() {
        // The backdrop gets no bounds here; its overridden getWidth and getHeight report the
        // parent's size instead.
        add(backdropPanel_, new Integer(0));

        ImageIcon loadingImage = UIResourceManager.getInstance().getImageIcon(LOADING_IMAGE_URL);
        loadingIcon_ = new JLabel(loadingImage);

        add(loadingIcon_, new Integer(1));
        loadingIcon_.setVisible(true);
    }

    public void addMessage(final String argMessage, final StartupMessageType argType) {
        // Exceptions thrown inside the task are caught and logged, so they never leave the invoked
        // runnable.
        UIServices.invoke(() -> {
            try {
                // START sets the flag only if it is clear, and END clears it only if it is set.
                // Other types leave the flag as it is, but their text still replaces the stored
                // message, which shows only while the flag is true.
                if (argType == StartupMessageType.START) {
                    if (isLoading_.compareAndSet(false, true)) {
                    }
                } else if (argType == StartupMessageType.END) {
                    if (isLoading_.compareAndSet(true, false)) {
                    }
                }
                RendererData hardwareData = backdropPanel_.getHardwareData();
                hardwareData.setText(argMessage);
                // Font and colour come from fields on the message type, so every type carries its
                // own style.
                hardwareData.setFont(argType.font_);
                hardwareData.setColor(argType.foreground_);
                repaint();
            }
            catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        });
    }

    /**
     * Sets the shared static version and returns this, so a call can be chained after
     * getSplashPanel().
     */
    public SplashPanel version(String argVersion) {
        version_ = argVersion;
        return this;
    }

    /**
     * This is a non-static inner class because it reads the outer loading flag, size fields and
     * loading icon label.
     */
    private class BackdropPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        private final RendererData copyrightData_ = new RendererData();
        private final RendererData copyright2Data_ = new RendererData();
        private final RendererData hardwareData_ = new RendererData();
        private final RenderingHints renderHints_;
        private final Image background_;
        private final WrappingTextRendererWithoutCaching copyrightRenderer_
            = new WrappingTextRendererWithoutCaching(
                TEXT_COLOR, COPYRIGHT_FONT);
        private final WrappingTextRendererWithoutCaching hardwareTextRenderer_
            = new WrappingTextRendererWithoutCaching(
                TEXT_COLOR, HARDWARE_FONT);
        

        private BackdropPanel() {
            boolean useAntialiasedText = UIResourceManager.getInstance().
                getBoolean("_boolAntiAlias", true);
            // Antialiasing follows the _boolAntiAlias resource and defaults to on. Bilinear
            // interpolation smooths the background when it is scaled to the panel size.
            Object aliasHint = useAntialiasedText ?
                RenderingHints.VALUE_ANTIALIAS_ON :
                RenderingHints.VALUE_ANTIALIAS_OFF;
            Map<RenderingHints.Key, Object> hints = new HashMap<>();
            hints.put(RenderingHints.KEY_ANTIALIASING, aliasHint);
            hints.put(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            renderHints_ = new RenderingHints(hints);

            // A failed load is logged and leaves background_ null instead of failing construction.
            Image background = null;
            try {
                background = UIResourceManager.getInstance().getImage(BACKGROUND_IMAGE_KEY);
            }
            catch (Exception ex) {
                logger_.warn(" splash screen not loadable " + BACKGROUND_IMAGE_KEY, ex);
            }
            background_ = background;
        }

        @Override
        public int getHeight() {
            // Sizing follows the parent, so the backdrop always covers the whole layered pane
            // whatever its own bounds are.
            return getParent().getHeight();
        }

        @Override
        public int getWidth() {
            return getParent().getWidth();
        }

        /**
         * The order matters. Hints come first, then the background, which is scaled to fill the
         * panel, then any layout refresh, and only then the text, which depends on the margins the
         * layout sets.
         */
        @Override
        public void paint(Graphics g) {
            if (g instanceof Graphics2D) {
                Graphics2D g2D = (Graphics2D)g;
                g2D.setRenderingHints(renderHints_);
            }
            g.drawImage(background_, 0, 0, getWidth(), getHeight(), this);

            // Recompute the layout whenever the size has changed.
            if (displayResolutionX_ != getWidth() || displayResolutionY_ != getHeight()) {
                setDisplayParameters();
            }
            paintVersion(g);
            paintCopyright(g);
            paintCopyright2(g);

            if (isLoading_.get()) {
                paintHardwareInitializationMessages(g);
            }
        }

        protected RendererData getHardwareData() {
            return hardwareData_;
        }

        protected void paintCopyright(Graphics g) {
            // Each renderer is handed the whole panel rectangle. Where the text lands is set only
            // by the margin stored in its RendererData.
            copyrightRenderer_.paint(g, this, copyrightData_, 0, 0, getWidth(), getHeight(), null);
        }

        protected void paintCopyright2(Graphics g) {
            copyrightRenderer_.paint(g, this, copyright2Data_, 0, 0, getWidth(), getHeight(), null);
        }

        protected void paintHardwareInitializationMessages(Graphics g) {
            hardwareTextRenderer_.paint(g, this, hardwareData_, 0, 0, getWidth(), getHeight(), null);
        }

        protected void paintVersion(Graphics g) {
            g.setColor(TEXT_COLOR);
            g.setFont(VERSION_FONT);
            // At 1024×768 this gives x = 350 and y = round(768 × 0.3255208333) = 250. Here y is
            // the text baseline passed to drawString.
            int x = (int) Math.round(getWidth() * VERSION_TEXT_X_TO_CONTAINER_WIDTH_RATIO);
            int y = (int) Math.round(getHeight() * VERSION_TEXT_Y_TO_CONTAINER_HEIGHT_RATIO);
            g.drawString("version " + version_, x, y);
        }

        private void setDisplayParameters() {
            // The text is re-read from the formattable on each layout and rendered in VIEW
            // context.
            copyrightData_.setText(copyrightText.toString(OutputContextType.VIEW));

            copyrightData_.setVerticalAlignment(SwingConstants.BOTTOM);
            copyrightData_.setVerticalTextPosition(SwingConstants.BOTTOM);
            copyrightData_.setHorizontalAlignment(SwingConstants.CENTER);
            copyrightData_.setHorizontalTextPosition(SwingConstants.CENTER);
            copyrightData_.setColor(TEXT_COLOR);
            copyrightData_.setFont(COPYRIGHT_FONT);
            // At 1024×768 the width is round(0.29296875 × 1024) = 300, giving left and right
            // insets of (1024 − 300) / 2 = 362. The height is 88, the bottom inset is
            // round(0.078125 × 768) = 60, and the top inset is 768 − 88 − 60 = 620.
            int copyrightWidth = (int) Math.round(COPYRIGHT_WIDTH_TO_CONTAINER_WIDTH_RATIO * getWidth());
            int copyrightHeight = (int) Math.round(COPYRIGHT_HEIGHT_TO_CONTAINER_HEIGHT_RATIO * getHeight());
            Insets copyrightInsets = new Insets(0, 0, 0, 0);
            copyrightInsets.left = (getWidth() - copyrightWidth) / 2;
            copyrightInsets.right = copyrightInsets.left;
            copyrightInsets.bottom = (int) Math.round(COPYRIGHT_BOTTOM_MARGIN_TO_CONTAINER_HEIGHT_RATIO * getHeight());
            copyrightInsets.top = getHeight() - copyrightHeight - copyrightInsets.bottom;
            copyrightData_.setMargin(copyrightInsets);

            copyright2Data_.setText(copyrightText2.toString(OutputContextType.VIEW));

            copyright2Data_.setVerticalAlignment(SwingConstants.BOTTOM);
            copyright2Data_.setVerticalTextPosition(SwingConstants.BOTTOM);
            copyright2Data_.setHorizontalAlignment(SwingConstants.CENTER);
            copyright2Data_.setHorizontalTextPosition(SwingConstants.CENTER);
            copyright2Data_.setColor(TEXT_COLOR);
            copyright2Data_.setFont(COPYRIGHT_FONT);
            int copyright2width = (int) Math.round(COPYRIGHT_WIDTH_TO_CONTAINER_WIDTH_RATIO * getWidth());
            int copyright2height = (int) Math.round(COPYRIGHT_HEIGHT_TO_CONTAINER_HEIGHT_RATIO * getHeight());
            Insets copyright2Insets = new Insets(0, 0, 0, 0);
            copyright2Insets.left = (getWidth() - copyright2width) / 2;
            copyright2Insets.right = copyright2Insets.left;
            // At a height of 768 this is round(0.0234375 × 768) = 18, so the top inset becomes 768
            // − 88 − 18 = 662.
            copyright2Insets.bottom = (int) Math.round(COPYRIGHT2_BOTTOM_MARGIN_TO_CONTAINER_HEIGHT_RATIO * getHeight());
            copyright2Insets.top = getHeight() - copyright2height - copyright2Insets.bottom;
            copyright2Data_.setMargin(copyright2Insets);

            //  hardware init messages
            int hardwareWidth = (int) Math.round(HARDWARE_WIDTH_TO_CONTAINER_WIDTH_RATIO * getWidth());
            // At 1024×768 the width is 281, giving left and right insets of (1024 − 281) / 2 = 371
            // under integer division, and the height is 88.
            int hardwareHeight = (int) Math.round(HARDWARE_HEIGHT_TO_CONTAINER_HEIGHT_RATIO * getHeight());
            hardwareData_.setVerticalAlignment(SwingConstants.TOP);
            hardwareData_.setVerticalTextPosition(SwingConstants.TOP);
            hardwareData_.setHorizontalAlignment(SwingConstants.CENTER);
            hardwareData_.setHorizontalTextPosition(SwingConstants.CENTER);
            Insets hardwareInsets = new Insets(0, 0, 0, 0);
            hardwareInsets.left = (getWidth() - hardwareWidth) / 2;
            hardwareInsets.right = hardwareInsets.left;
            // At a height of 768 the top inset is round(768 × 0.5338541667) = 410.
            hardwareInsets.top = (int) Math.round(getHeight() * HARDWARE_Y_TO_CONTAINER_HEIGHT_RATIO);
            hardwareInsets.bottom = getHeight() - copyright2Insets.top - hardwareHeight;
            hardwareData_.setMargin(hardwareInsets);

            //Keeps the loading icon centered horizontally.
            Icon loadingIcon = loadingIcon_.getIcon();
            // If the icon failed to load, the label keeps its default bounds.
            if (loadingIcon != null) {
                // Dividing by 2.0 keeps the fraction before rounding. A 64-pixel-wide icon at
                // width 1024 gives x = 480, and y = round(768 × 0.4817708333) = 370.
                int loadingIconX = (int) Math.round((getWidth() - loadingIcon.getIconWidth()) / 2.0);
                int loadingIconY = (int) Math.round(getHeight() * LOADING_IMAGE_Y_TO_CONTAINER_HEIGHT_RATIO);
                loadingIcon_.setBounds(loadingIconX, loadingIconY, loadingIcon.getIconWidth(),
                    loadingIcon.getIconHeight());
            }

            // Recording the size last means the next paint at the same size skips this work.
            displayResolutionX_ = getWidth();
            displayResolutionY_ = getHeight();
        }

    } // class BackdropPanel
}
