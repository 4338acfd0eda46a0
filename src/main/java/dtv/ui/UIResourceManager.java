package dtv.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The look of the UI: fonts, colors, sizes and images by key, from the classpath resource
 * "UIResources.properties". Formats: font "Dialog-BOLD-18" (as {@link Font#decode}), color
 * "#RRGGBB" or "r,g,b", size "width,height", image a file path, a URL or "classpath:path". An
 * image key that is not in the resource is itself taken as the image location.
 */
public final class UIResourceManager {
    private static final Logger LOG = LogManager.getLogger(UIResourceManager.class);
    private static final String RESOURCE = "UIResources.properties";
    /**
     * Built when the class loads, after LOG, which the constructor uses; DEFAULT_FONT is still
     * null at that point, so the constructor must not read it.
     */
    private static final UIResourceManager INSTANCE = new UIResourceManager();
    private static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

    private final Properties props_ = new Properties();

    /**
     * The resource is read only once. When it is missing or unreadable the properties stay empty,
     * and every getter returns its default.
     */
    private UIResourceManager() {
        try (InputStream in = UIResourceManager.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in != null) {
                props_.load(in);
            } else {
                LOG.warn("{} not found; defaults are used", RESOURCE);
            }
        } catch (IOException ex) {
            LOG.error("cannot read " + RESOURCE, ex);
        }
    }

    public static UIResourceManager getInstance() {
        return INSTANCE;
    }

    /** @return the value, or the default when the key is absent or not "true"/"false" */
    public boolean getBoolean(String argKey, boolean argDefault) {
        String v = get(argKey);
        if ("true".equalsIgnoreCase(v)) {
            return true;
        }
        // Case is ignored, so "TRUE" and "False" count too.
        return "false".equalsIgnoreCase(v) ? false : argDefault;
    }

    /** @return the font; a plain 12 point dialog font when the key is absent */
    public Font getFont(String argKey) {
        String v = get(argKey);
        return v == null ? DEFAULT_FONT : Font.decode(v);
    }

    /** @return the color; black when the key is absent or bad */
    public Color getRGBColor(String argKey) {
        String v = get(argKey);
        try {
            if (v != null) {
                int[] c = ints(v);
                // Three comma-separated numbers give r,g,b, each 0 to 255. Anything else goes to
                // Color.decode, which takes "#FF8000", "0xFF8000" or a plain integer.
                return c.length == 3 ? new Color(c[0], c[1], c[2]) : Color.decode(v);
            }
        } catch (NumberFormatException ex) {
            LOG.warn("bad color {}={}", argKey, v);
        }
        return Color.BLACK;
    }

    /** @return the size, or null when the key is absent or bad */
    public Dimension getDimension(String argKey) {
        String v = get(argKey);
        try {
            int[] d = v == null ? null : ints(v);
            // Needs exactly two numbers, e.g. "800,600"; no comma or another count gives null.
            return d != null && d.length == 2 ? new Dimension(d[0], d[1]) : null;
        } catch (NumberFormatException ex) {
            LOG.warn("bad size {}={}", argKey, v);
            return null;
        }
    }

    /** @return the image, or null when it cannot be found */
    public ImageIcon getImageIcon(String argKey) {
        URL url = getImageUrl(argKey);
        return url == null ? null : new ImageIcon(url);
    }

    /** @return the image, or null when it cannot be found */
    public Image getImage(String argKey) {
        ImageIcon icon = getImageIcon(argKey);
        return icon == null ? null : icon.getImage();
    }

    private URL getImageUrl(String argKey) {
        String loc = props_.getProperty(argKey, argKey).trim();
        URL url = null;
        // Tried in this order: the "classpath:" prefix, an existing file, then anything containing
        // ":/" parsed as a URL. A location matching none gives null.
        if (loc.startsWith("classpath:")) {
            url = UIResourceManager.class.getClassLoader().getResource(loc.substring("classpath:".length()));
        } else if (new File(loc).isFile()) {
            try {
                url = new File(loc).toURI().toURL();
            } catch (MalformedURLException ex) {
                url = null;
            }
        } else if (loc.contains(":/")) {
            try {
                url = new URL(loc);
            } catch (MalformedURLException ex) {
                url = null;
            }
        }
        if (url == null) {
            LOG.warn("image {} not found", argKey);
        }
        return url;
    }

    private String get(String argKey) {
        String v = props_.getProperty(argKey);
        if (v == null) {
            LOG.debug("no UI resource {}", argKey);
        }
        // Values are trimmed, so spaces around a number or "true" do not matter.
        return v == null ? null : v.trim();
    }

    private static int[] ints(String argValue) {
        // Without a comma the value is not a list: an empty array makes the color go to
        // Color.decode and the size to null.
        if (!argValue.contains(",")) {
            return new int[0];
        }
        String[] parts = argValue.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not a number throws NumberFormatException, which both callers catch
            // and log.
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }
}
