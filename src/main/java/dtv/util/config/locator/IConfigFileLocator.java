package dtv.util.config.locator;

import dtv.util.config.IConfigSource;

import java.util.List;

/**
 * Finds the files of a configuration.
 */
public interface IConfigFileLocator {

    /**
     * @param argConfigName the base name of the configuration, e.g. "HardwareConfig"
     * @return its files, the ones to read last (which override the earlier ones) at the end
     */
    List<IConfigSource> getConfigSources(String argConfigName);
}
