package dtv.i18n;

/**
 * The translation bundles.
 */
public enum ResourceType {
    /** Texts of the hardware layer: <code>translations/hardware.properties</code>. */
    HARDWARE("translations.hardware");

    private final String propertyKey_;

    ResourceType(String argPropertyKey) {
        propertyKey_ = argPropertyKey;
    }

    /** @return the base name of the resource bundle */
    public String getPropertyKey() {
        return propertyKey_;
    }
}
