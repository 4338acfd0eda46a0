package dtv.hardware.labelprinting.config.elements;

import dtv.i18n.formatter.output.IOutputFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * A container for the result of parsing the label config.
 */
public class LabelConfiguration {

    /** Map of labels */
    private Map<String, ILabel> labels = new HashMap<String, ILabel>();

    /** Map of parameters */
    private Map<String, Object> params = new HashMap<String, Object>();

    /** Map of formatters */
    private Map<String, IOutputFormatter> formatterMap = new HashMap<String, IOutputFormatter>();

    /** Map of fonts */
    private Map<String, Font> fontMap = new HashMap<String, Font>();

    /**
     * Add the Font to the map of Fonts
     *
     * @param key
     *            The String name to be associated with the font
     * @param font
     *            The Font to be associated with the name
     */
    public void addFont(String key, Font font) {
        fontMap.put(key, font);
    }

    /**
     * Add the IOutputFormatter to the map of Formatters
     * 
     * @param key
     *            The String name to be associated with the formatter
     * @param formatter
     *            The IOutputFormatter to be associated with the name
     */
    public void addFormatter(String key, IOutputFormatter formatter) {
        formatterMap.put(key, formatter);
    }

    /**
     * Adds the label.
     *
     * @param argLabel
     *            the label
     */
    public void addLabel(ILabel argLabel) {

        // Labels are keyed by name: a later label with the same name replaces the earlier one, and
        // a null name is a valid key.
        labels.put(argLabel.getName(), argLabel);
    }

    /**
     * Add the parameter to the map
     *
     * @param key
     *            name of the parameter
     * @param value
     *            value to be associated with the parameter
     */
    public void addParameter(String key, Object value) {

        params.put(key, value);
    }

    /**
     * Gets the font with the given name.
     *
     * @param argName
     *            The name to search for.
     * @return The font with this name or null if not present
     */
    public Font getFont(String argName) {
        // Returns null for an unknown name; Field.getFont passes the name on to the helper without
        // a check.
        return fontMap.get(argName);
    }

    /**
     * Gets the output formatter match the argument name
     *
     * @param argName
     *            the name of the formatter
     * @return The output formatter
     */
    public IOutputFormatter getFormatter(String argName) {
        return formatterMap.get(argName);
    }

    /**
     * Gets the label.
     *
     * @param argName
     *            the argument name
     * @return the label
     */
    public ILabel getLabel(String argName) {
        return labels.get(argName);
    }

    /**
     * Gets the labels.
     *
     * @return the labels
     */
    public Map<String, ILabel> getLabels() {
        // Returns the live map, so changes by callers act on this configuration directly.
        return labels;
    }

    /**
     * Gets the param.
     *
     * @param argkey
     *            the argument key
     * @return the param
     */
    public Object getParam(String argkey) {
        return params.get(argkey);
    }

    /**
     * Gets the map of parameters
     *
     * @return the parameters
     */
    public Map<String, Object> getParameters() {
        // Returns the live map; a parameter added through it is seen by getParam.
        return this.params;
    }
}
