package dtv.hardware.rcptbuilding;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves an image name by trying the name as given, then organization-specific and extension
 * variants. It never returns null: when nothing loads, the error is logged and a blank image is
 * returned.
 */
public class DataImageProvider implements IDataImageProvider {

    private static final Logger logger_ = LogManager.getLogger(DataImageProvider.class);

    @Override
    public IDataImage getDataImage(long argOrganizationId, String argFileName) {
        DataImage dataImage = loadResource(argFileName);
        if (dataImage != null) {
            return dataImage;
        }
        // The variants are tried only after the exact name fails, so an existing file with the
        // requested name always wins over an org-specific one.
        for (String fileName : getAlternateNames(argOrganizationId, argFileName)) {
            dataImage = loadResource(fileName);
            if (dataImage != null) {
                if (logger_.isInfoEnabled()) {
                    logger_.info("Loaded argFileName [" + argFileName + "] as actualResourceId [" + fileName + "]");
                }
                return dataImage;
            }
        }
        logger_.error("Could not load argFileName [" + argFileName + "] from the filesystem or classpath.");
        return DataImage.forBlank();
    }

    /**
     * Gets a list of alternate names that the requested name can resolve as, in priority order. Organization-specific
     * names (with a '-org&lt;id&gt;' suffix) come first when the organization ID is not negative, followed by the plain
     * name with each supported extension.
     *
     * @return a list of alternate file names that this file could resolve as.
     */
    protected List<String> getAlternateNames(long argOrganizationId, String argFileName) {
        // Example: org 7 and "logo.jpg" give "logo-org7.gif", "logo-org7.png", "logo-org7.bmp",
        // then "logo.gif", "logo.png", "logo.bmp". A name without a dot keeps its whole text as
        // the base.
        int extIndex = argFileName.lastIndexOf('.');
        String nameWithoutExt = (extIndex < 0) ? argFileName : argFileName.substring(0, extIndex);
        String orgSpecifier = "-org" + argOrganizationId;
        List<String> results = new LinkedList<>();
        // A negative organization ID skips the org-specific names, leaving only the three
        // plain-extension variants.
        if (argOrganizationId >= 0) {
            // Try to find an org-specific name first.
            results.add(nameWithoutExt + orgSpecifier + ".gif");
            results.add(nameWithoutExt + orgSpecifier + ".png");
            results.add(nameWithoutExt + orgSpecifier + ".bmp");
        }
        results.add(nameWithoutExt + ".gif");
        results.add(nameWithoutExt + ".png");
        results.add(nameWithoutExt + ".bmp");
        return results;
    }

    /**
     * Attempts to load an image of the given name from the file system, and if that fails, gets it as a resource from the classpath.
     *
     * @param argPath
     *            the name/path of the image resource
     * @return the loaded image, or <code>null</code> if it could not be found
     */
    protected DataImage loadResource(String argPath) {
        if (logger_.isDebugEnabled()) {
            logger_.debug("Attempting to load argPath [" + argPath + "] from the filesystem.");
        }
        File file = new File(argPath);
        try {
            // An exception while reading an existing file is logged, and the classpath is then
            // tried with the same name.
            if (file.exists()) {
                return new DataImage(file);
            }
        }
        catch (Exception ee) {
            logger_.warn("Failed to load resource from file system: [" + argPath + "]", ee);
        }
        if (logger_.isDebugEnabled()) {
            logger_.debug("argPath [" + argPath + "] was not found on the the filesystem, attemping to load the classpath.");
        }
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Classpath resource names use '/' separators, so Windows-style backslashes are converted
        // before the lookup.
        String path = argPath.replace('\\', '/');
        try {
            URL url = classLoader.getResource(path);
            if (url == null) {
                // Null means "not found here", which lets getDataImage move on to the next
                // candidate name.
                return null;
            }
            return new DataImage(url.openStream());
        }
        catch (Exception ee) {
            // Assume the resource isn't found.
            if (logger_.isDebugEnabled()) {
                logger_.debug("Failed to load argPath [" + path + "] from the classpath.", ee);
            }
            return null;
        }
    }
}
