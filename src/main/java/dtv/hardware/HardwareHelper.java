/*
 * Reads and changes hardware device configs held by a shared config manager, and keeps changes in
 * an XML override file. Applying writes the current config tree to that file, while clearing
 * removes the file. Both then clear the config manager, fetch a fresh instance and restart the
 * current hardware manager with it. Devices are named by two dot-separated parts that select a
 * hardware type.
 */
package dtv.hardware;

import dtv.hardware.config.DeviceConfig;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.config.HardwareRootConfig;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.DtvMultiStorage;
import dtv.util.FileUtils;
import dtv.util.StringUtils;
import dtv.util.config.locator.GlobalConfigPathElement;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HardwareHelper implements IHardwareHelper {

    private static final Logger LOG = LogManager.getLogger(HardwareHelper.class);

    /**
     * Static, so every instance shares one config manager; reloadConfigs replaces it, and
     * getHardwareRoot reads whichever instance it holds at the time.
     */
    private static IHardwareConfig HCM = HardwareConfigMgr.getInstance();

    private Map<String, String> hardwareFamilyTypeConstantsMap_;

    /**
     * unless all three steps are done, the changes won't be stored&reapplied
     */
    @Override
    public void applyConfigChanges() {
        // Reloading comes after the save so the restart follows it; if saving fails, the
        // UncheckedIOException propagates and the reload never runs.
        deleteFileForSave();
        saveChangesToFile();
        reloadConfigs();
    }

    @Override
    public void clearHardwareConfigs() {
        deleteFile();
        reloadConfigs();
    }

    @Override
    public List<DeviceConfig> getConfiguredDeviceList() {
        List<DeviceConfig> deviceList = new ArrayList<>();
        // Flattens the per-family lists into one list, family by family in the key set's iteration
        // order; an empty map gives an empty list.
        DtvMultiStorage<String, DeviceConfig> deviceMapByFamily = getHardwareRoot()
                .getDeviceMapByFamily();

        Set<String> uses = deviceMapByFamily.keySet();
        for (String type : uses) {
            deviceList.addAll(deviceMapByFamily.getList(type));
        }
        return deviceList;
    }

    @Override
    public DeviceConfig getDeviceConfig(String argHardwareType) {
        return getHardwareRoot().getDeviceConfig(getHardwareType(argHardwareType));
    }

    @Override
    public Map<String, String> getHardwareFamilyTypeConstantsMap() {
        // Built on the first call and then cached. Each public String field of
        // HardwareFamilyTypeConstants maps its upper-cased value to the value itself, so a
        // constant "Ab" gives "AB" -> "Ab"; non-String fields are skipped.
        if (hardwareFamilyTypeConstantsMap_ == null) {
            hardwareFamilyTypeConstantsMap_ = new HashMap<>();
            try {
                Field[] fields = HardwareFamilyTypeConstants.class.getFields();
                for (Field f : fields) {
                    Object hwFamilyObj = f.get(null);
                    if (hwFamilyObj instanceof String) {
                        hardwareFamilyTypeConstantsMap_.put(
                                ((String) hwFamilyObj).toUpperCase(),
                                (String) hwFamilyObj);
                    }
                }
            } catch (Exception ex) {
                // An exception ends the loop, and the entries added so far stay cached because the
                // field is already non-null.
                LOG.catching(ex);
            }
        }
        return hardwareFamilyTypeConstantsMap_;
    }

    @Override
    public boolean isHardwareEnabled(String argHardwareType) {
        // False when there is no config for the type; otherwise the config's enabled flag.
        return getDeviceConfig(argHardwareType) != null && getDeviceConfig(argHardwareType).isEnabled();
    }

    @Override
    public void reapplyConfigs() {
        reloadConfigs();
    }

    @Override
    public void setDeviceEnabled(String argHardwareType, Boolean argEnabled) {
        getDeviceConfig(argHardwareType).setEnabled(argEnabled);

    }

    protected void deleteFile() {
        File delFile = getSaveToFile();
        if (delFile.exists()) {
            boolean success = false;
            try {
                success = delFile.delete();
            } catch (Exception ex) {
                LOG.error(
                        "CAUGHT EXCEPTION with '" + delFile.getAbsolutePath()
                                + "'", ex);
            }
            // If the file cannot be deleted now, deletion is deferred to JVM exit.
            if (!success) {
                delFile.deleteOnExit();
            }
        }
    }

    protected HardwareRootConfig getHardwareRoot() {
        return HCM.getHardwareRoot();
    }

    protected void reloadConfigs() {
        // The manager is cleared first, then HCM is reset from getInstance, and that same instance
        // is handed to the running hardware manager's restart.
        HardwareConfigMgr.clear();
        HCM = HardwareConfigMgr.getInstance();
        HardwareMgr.getCurrentHardwareMgr().restart(HCM);
    }

    protected void saveChangesToFile() {
        File file = getSaveToFile();

        // The writer replaces the file, so a file the delete left behind is not mixed in.
        try (Writer fileWriter = FileUtils.getFileWriter(file, false); XmlExportWriter xmlWriter = new XmlExportWriter(
                fileWriter, true)) {

            getHardwareRoot().writeXml(xmlWriter);
        } catch (IOException ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
            // Rethrown unchecked, so applyConfigChanges stops here instead of reloading.
            throw new UncheckedIOException(ex);
        }

    }

    private void deleteFileForSave() {
        File delFile = getSaveToFile();
        try {
            // Unlike deleteFile, a failed delete here is only logged and is not deferred to JVM
            // exit.
            if (delFile.exists() && !delFile.delete()) {
                LOG.warn("Unable to delete '" + delFile.getAbsolutePath() + "'");
            }
        } catch (Exception ex) {
            LOG.error("CAUGHT EXCEPTION with '" + delFile.getAbsolutePath() + "'", ex);
        }
    }

    private IHardwareType getHardwareType(String argName) {
        // Expects "family.use": "X.Y" resolves to HardwareType.forUse("X", "Y"), and any parts
        // after the second are ignored.
        String[] params = StringUtils.split(argName, '.');
        return HardwareType.forUse(params[0], params[1]);
    }

    private File getSaveToFile() {
        // Relative to the working directory, this is "config/" plus the first PATCH_OVERRIDE path
        // entry, created with its parents if missing; the file inside is always
        // HardwareConfig.xml.
        String filePath = "config/" + GlobalConfigPathElement.PATCH_OVERRIDE.getConfigPathEntries().get(0);
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(filePath + "/HardwareConfig.xml");
    }

}
