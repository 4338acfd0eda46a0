package dtv.hardware.labelprinting.config;

import dtv.hardware.labelprinting.config.elements.Font;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

/**
 * Maps a font name used in label fields to a printer font code and its size.
 */
public class LabelFontConfig
    extends AbstractParentConfig {

    /**
     * Holds the serial version UID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the property name used for the name value of the font label.
     */
    public static final String NAME_TAG = "name";
    /**
     * Holds the property name used for the width value of the font label.
     */
    public static final String WIDTH_TAG = "width";
    /**
     * Holds the property name used for the height value of the font label.
     */
    public static final String HEIGHT_TAG = "height";
    /**
     * Holds the property name used for the font value of the font label.
     */
    public static final String FONT_TAG = "font";
    /** Name of font to be referenced for label fields */
    private String name_;
    /** Width of font to be used */
    private int width_;
    /** Height of font to be used */
    private int height_;
    /** ZPL font code to be referenced */
    private String id_;
    /** Font to instantiate */
    private Font font_;

    /**
     * Returns the font element represented by the configuration.
     * @return Font instance of the configuration.
     */
    public Font getFont() {
        // Built once from the current values. Tags read after the first call are not applied.
        if (font_ == null) {
            font_ = new Font();
            font_.setId(id_);
            font_.setName(name_);
            font_.setHeight(height_);
            font_.setWidth(width_);
        }

        return font_;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // Unmatched keys are ignored silently. Width and height fall back to 0 when they cannot be
        // parsed.
        if (argKey.equalsIgnoreCase(NAME_TAG)) {
            setFontName(argValue.toString());
        }
        if (argKey.equalsIgnoreCase(WIDTH_TAG)) {
            setFontWidth(ConfigUtils.toInt(argValue, 0));
        }
        if (argKey.equalsIgnoreCase(HEIGHT_TAG)) {
            setHeight(ConfigUtils.toInt(argValue, 0));
        }
        // The font tag holds the printer font code, not the font name.
        if (argKey.equalsIgnoreCase(FONT_TAG)) {
            setId(argValue.toString());
        }
    }

    protected void setFontName(String name) {
        name_ = name;
    }

    protected void setFontWidth(int width) {
        width_ = width;
    }

    protected void setHeight(int height) {
        height_ = height;
    }

    protected void setId(String id) {
        id_ = id;
    }
}
