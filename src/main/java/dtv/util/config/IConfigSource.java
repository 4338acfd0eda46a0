package dtv.util.config;

import java.io.IOException;
import java.io.InputStream;

/**
 * One configuration file to read.
 */
public interface IConfigSource {

    /**
     * @return the full location of the file, as a URL
     */
    String getFullLocation();

    /**
     * @return the content of the file
     * @throws IOException if it cannot be read
     */
    InputStream openStream() throws IOException;
}
