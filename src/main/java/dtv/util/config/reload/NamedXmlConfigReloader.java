package dtv.util.config.reload;

/**
 * Reloads one named XML configuration when asked for it by name.
 */
public abstract class NamedXmlConfigReloader {

    /**
     * Reloads the configuration if it is the one named.
     *
     * @param argConfigName the base name of a configuration, e.g. "RcptConfig"
     * @return true if this reloader's configuration was reloaded
     */
    public boolean reload(String argConfigName) {
        // The match ignores case, so "rcptconfig" reloads "RcptConfig"; a null name gives false.
        if (!getConfigName().equalsIgnoreCase(argConfigName)) {
            return false;
        }
        reloadConfig();
        return true;
    }

    /**
     * @return the base name of the configuration this reloader serves
     */
    protected abstract String getConfigName();

    /**
     * Reads the configuration again.
     */
    protected abstract void reloadConfig();
}
