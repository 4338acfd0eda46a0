package dtv.hardware.labelprinting.config;

import dtv.hardware.labelprinting.config.elements.Font;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects LabelFont children into a map keyed by font name.
 */
public class FontMapConfig
    extends AbstractParentConfig {

    /**
     * Holds the serial version UID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the property name used for the LabelFont value of the font map.
     */
    private static final String FONT_TAG = "LabelFont";
    /** Map of fonts available for the label layout */
    private Map<String, Font> fontMap_ = new HashMap<String, Font>();

    /**
     * Returns the font map represented by the configuration.
     * @return Hash map of fonts returned.
     */
    public Map<String, Font> getFontMap() {
        // Returns the live map rather than a copy; LabelSetConfig keeps this same instance.
        return fontMap_;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if (argValue instanceof LabelFontConfig
                && argKey.equalsIgnoreCase(FONT_TAG)) {
            addFont(((LabelFontConfig)argValue).getFont());
        }
    }

    protected void addFont(Font font) {
        // A font with the same name as an earlier one replaces it, so the last definition wins.
        fontMap_.put(font.getName(), font);
    }
}
