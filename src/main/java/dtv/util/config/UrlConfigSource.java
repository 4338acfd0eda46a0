package dtv.util.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A configuration file reached through a URL (a file or a classpath resource).
 */
public class UrlConfigSource implements IConfigSource {

    private final URL url_;
    private final String configName_;

    /**
     * @param argUrl the file
     * @param argConfigName the name of the configuration it belongs to
     */
    public UrlConfigSource(URL argUrl, String argConfigName) {
        url_ = argUrl;
        configName_ = argConfigName;
    }

    @Override
    public String getFullLocation() {
        return url_.toExternalForm();
    }

    @Override
    public InputStream openStream() throws IOException {
        // Each call opens a new stream, which the caller closes.
        return url_.openStream();
    }

    @Override
    public String toString() {
        // Gives "name@location" for log messages.
        return configName_ + "@" + getFullLocation();
    }
}
