package dtv.i18n;

/**
 * A formattable looked up in a resource bundle.
 */
public interface IResourceFormattable extends IFormattable {

    /** @param argName the base name of the bundle to look the key up in */
    void setResourceBundleName(String argName);
}
