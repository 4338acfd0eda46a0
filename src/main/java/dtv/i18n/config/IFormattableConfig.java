package dtv.i18n.config;

import dtv.i18n.IFormattable;

/**
 * Configured text, rendered for a given object.
 */
public interface IFormattableConfig {

    /**
     * @param argSource the object the text is about
     * @return the text
     */
    IFormattable getFormattable(Object argSource);
}
