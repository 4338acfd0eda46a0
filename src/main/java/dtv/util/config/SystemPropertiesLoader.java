package dtv.util.config;

import dtv.util.config.locator.GlobalConfigPathElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Sets system properties from "system.properties" on the classpath and in each
 * "config/&lt;PATCH_OVERRIDE entry&gt;/" directory; a later file overrides an earlier one, and
 * properties given on the command line are kept.
 */
public class SystemPropertiesLoader {

    private static final String FILE_NAME = "system.properties";

    /**
     * @throws IOException if a file cannot be read
     */
    public void loadSystemProperties() throws IOException {
        Properties props = new Properties();
        // The classpath file is read first, so files in the patch directories, read later,
        // override its keys.
        load(props, getClass().getClassLoader().getResource(FILE_NAME));
        for (String entry : GlobalConfigPathElement.PATCH_OVERRIDE.getConfigPathEntries()) {
            // Relative to the working directory.
            File file = new File("config/" + entry + "/" + FILE_NAME);
            if (file.isFile()) {
                load(props, file.toURI().toURL());
            }
        }
        for (String name : props.stringPropertyNames()) {
            // A property already set, e.g. by -D on the command line, is never replaced.
            if (System.getProperty(name) == null) {
                System.setProperty(name, props.getProperty(name));
            }
        }
    }

    private static void load(Properties argProps, URL argUrl) throws IOException {
        // A missing classpath file is skipped without error.
        if (argUrl != null) {
            try (InputStream in = argUrl.openStream()) {
                argProps.load(in);
            }
        }
    }
}
