/*
 * Registers the receipt configuration with the named XML reload mechanism under one fixed name.
 */
package dtv.hardware.rcptbuilding;

import dtv.util.config.reload.NamedXmlConfigReloader;

/**
 * Config reloader for the receipt configuration.
 */
public class RcptConfigReloader extends NamedXmlConfigReloader {
    /**
     * Returns a constant, so every instance reports the same config name.
     */
    protected String getConfigName() {
        return "RcptConfig";
    }

    protected void reloadConfig() {

    }
}
