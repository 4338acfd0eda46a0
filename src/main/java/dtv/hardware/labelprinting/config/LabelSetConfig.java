package dtv.hardware.labelprinting.config;

import dtv.hardware.labelprinting.config.elements.Font;
import dtv.hardware.labelprinting.config.elements.ILabel;
import dtv.hardware.labelprinting.config.elements.LabelConfiguration;
import dtv.i18n.formatter.output.IOutputFormatter;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.IConfigObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Root of the label configuration: media type, formatter map, font map and the list of labels.
 */
public class LabelSetConfig
    extends AbstractParentConfig {

    /**
     * Holds the serial version UID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the property name used for the Label value of the label config.
     */
    public static final String LABEL_TAG = "label";
    /**
     * Holds the property name used for the FormatterMap value of the label config.
     */
    private static final String FORMATTER_MAP_TAG = "FormatterMap";
    /**
     * Holds the property name used for the FontMap value of the label config.
     */
    private static final String FONT_MAP_TAG = "FontMap";
    /**
     * Holds the property name used for the mediaType value of the label config.
     */
    private static final String MEDIA_TYPE_TAG = "mediaType";
    /** Printer media type setting */
    private CommonConstants.MediaType mediaType_;
    /** Map of formatters to be used in label creation */
    private Map<String, IOutputFormatter> formatterMap_;
    /** Map of fonts to be used in label creation */
    private Map<String, Font> fontMap_;
    /** List of labels to be created for the label config */
    private List<ILabel> labels = new ArrayList<ILabel>();
    /** Root label config object */
    private LabelConfiguration labelConfig_;

    /**
     * Returns the label configuration represented by the configuration.
     * @return LabelConfiguration instance of the configuration.
     */
    public LabelConfiguration getLabelConfiguration() {
        // Built once. The font map and formatter map must both have been set before this, or
        // iterating them throws NullPointerException.
        if (labelConfig_ == null) {
            labelConfig_ = new LabelConfiguration();
            // mediaType is null when it was never configured or was not recognised.
            labelConfig_.addParameter("mediaType", mediaType_);

            for (Map.Entry<String, Font> entry : fontMap_.entrySet()) {
                labelConfig_.addFont(entry.getKey(), entry.getValue());
            }

            for (Map.Entry<String, IOutputFormatter> entry : formatterMap_.entrySet()) {
                labelConfig_.addFormatter(entry.getKey(), entry.getValue());
            }

            for (ILabel label : labels) {
                labelConfig_.addLabel(label);
            }
        }

        return labelConfig_;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if (argKey.equalsIgnoreCase(MEDIA_TYPE_TAG)) {
            // An unrecognised media type stores null and overwrites any earlier value.
            setMediaType(CommonConstants.MediaType.forName(argValue.toString()));
        }
        if (argKey.equalsIgnoreCase(FORMATTER_MAP_TAG)
                && argValue instanceof FormatterMapConfig) {
            // The same map object is kept rather than a copy; a second map element replaces the
            // first entirely.
            setFormatterMap(((FormatterMapConfig)argValue).getFormatterMap());
        }
        if (argKey.equalsIgnoreCase(FONT_MAP_TAG)
                && argValue instanceof FontMapConfig) {
            setFontMap(((FontMapConfig)argValue).getFontMap());

        }
        if (argKey.equalsIgnoreCase(LABEL_TAG)
                && argValue instanceof LabelConfig) {
            // getLabel freezes the label here, so the label element must be fully read before it
            // is handed to this config. Duplicate names are all added, and how they are resolved
            // depends on LabelConfiguration.
            labels.add(((LabelConfig)argValue).getLabel());
        }
    }

    protected void setFontMap(Map<String, Font> fontMap) {
        this.fontMap_ = fontMap;
    }

    protected void setFormatterMap(Map<String, IOutputFormatter> formatterMap) {
        this.formatterMap_ = formatterMap;
    }

    protected void setMediaType(CommonConstants.MediaType mediaType) {
        this.mediaType_ = mediaType;
    }
}
