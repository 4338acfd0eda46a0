package dtv.util.config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A location given as a URL or as a file path.
 */
public class UrlConfig extends AbstractConfigObject {

    private static final long serialVersionUID = 1L;

    private final String location_;

    public UrlConfig(String argLocation) {
        // Trimmed once so getUrl and toString see the same text; null throws NullPointerException.
        location_ = argLocation.trim();
    }

    /**
     * @return the URL; a text without a URL protocol is taken as a file path
     * @throws MalformedURLException if the location fits neither form
     */
    public URL getUrl() throws MalformedURLException {
        try {
            return new URL(location_);
        }
        catch (MalformedURLException ex) {
            // Text without a known protocol, e.g. "conf/a.xml", becomes an absolute file URL under
            // the working directory.
            return new File(location_).toURI().toURL();
        }
    }

    @Override
    public String toString() {
        return location_;
    }
}
