package dtv.util.config;

import java.io.Serializable;
import java.net.URL;

/**
 * A value or a group of values read from a configuration file, with the place it was read from.
 */
public interface IConfigObject extends IHasSourceDescription, Serializable {

    /**
     * @return the file this object was read from, or null
     */
    URL getSourceUrl();

    /**
     * @return the line of the file this object was read from, or 0
     */
    int getSourceLineNumber();

    /**
     * Records where this object was read from.
     *
     * @param argUrl the file
     * @param argLineNumber the line in the file
     */
    void setSourceInfo(URL argUrl, int argLineNumber);
}
