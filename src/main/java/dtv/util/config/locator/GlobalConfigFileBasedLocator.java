/*
 * Builds the ordered list of files for one configuration name: the classpath copy first, then one
 * per patch-override entry in their order, so later sources override earlier ones. Places where no
 * file is found are skipped.
 */
package dtv.util.config.locator;

import dtv.util.config.ConfigException;
import dtv.util.config.IConfigSource;
import dtv.util.config.UrlConfigSource;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds "&lt;name&gt;.xml" on the classpath, then "config/&lt;entry&gt;/&lt;name&gt;.xml" for each
 * {@link GlobalConfigPathElement#PATCH_OVERRIDE} entry, in the working directory or on the classpath.
 */
public class GlobalConfigFileBasedLocator implements IConfigFileLocator {

    @Override
    public List<IConfigSource> getConfigSources(String argConfigName) {
        List<IConfigSource> sources = new ArrayList<>();
        String fileName = argConfigName + ".xml";
        add(sources, getClass().getClassLoader().getResource(fileName), argConfigName);
        for (String entry : GlobalConfigPathElement.PATCH_OVERRIDE.getConfigPathEntries()) {
            String path = "config/" + entry + "/" + fileName;
            File file = new File(path);
            try {
                // A file in the working directory wins over a classpath resource at the same
                // relative path; e.g. entry "patch" and name "HardwareConfig" first try
                // config/patch/HardwareConfig.xml on disk.
                add(sources, file.isFile() ? file.toURI().toURL() : getClass().getClassLoader().getResource(path),
                        argConfigName);
            }
            catch (MalformedURLException ex) {
                throw new ConfigException("bad config path " + file, ex);
            }
        }
        return sources;
    }

    private static void add(List<IConfigSource> argSources, URL argUrl, String argConfigName) {
        // A null URL means nothing was found there and adds no source.
        if (argUrl != null) {
            argSources.add(new UrlConfigSource(argUrl, argConfigName));
        }
    }
}
