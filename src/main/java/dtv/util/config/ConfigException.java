package dtv.util.config;

/**
 * A configuration that cannot be read or used.
 */
public class ConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigException(String argMessage) {
        super(argMessage);
    }

    /**
     * Unchecked, so getters such as ClassConfig.getValue can throw it without declaring it.
     */
    public ConfigException(String argMessage, Throwable argCause) {
        super(argMessage, argCause);
    }
}
