package dtv.hardware.vf;

import dtv.hardware.HardwareStartupMessages;
import dtv.hardware.startup.StartupMessageType;
import dtv.util.FileUtils;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Internal utility class for tracking a devices file states and other device
 * settings locally.
 * <p>Note: this does not store file names relative to any particular
 * drive/directory, they are just stored using the names they were stored as.
 *
 */
public class DeviceState {

    /**
     * Never returns null: a missing file gives an empty state, and a parse error gives whatever
     * was read before the failure.
     */
    public static DeviceState load(File argStateFile, HardwareStartupMessages argStartupMessage) {
        DeviceState  state = new DeviceState(argStateFile, argStartupMessage);
        try {
            Document doc = DomUtils.parseXml(argStateFile);
            Collection<Element> children = DomUtils.getChildElements(doc.getDocumentElement());
            for (Element elem : children) {
                // Tags match case-insensitively; any element that is not version, keys or
                // transarmor is treated as a file entry.
                if (VERSION_TAG.equalsIgnoreCase(elem.getNodeName())) {
                    state.versionInfo_ = VfVersionInfo
                        .fromSaved(DomUtils.getElementValue(elem).trim());
                }
                else if (KEYS_TAG.equalsIgnoreCase(elem.getNodeName())) {
                    state.keyStatus_ = DomUtils.getElementValue(elem).trim();
                }
                else if (TRANSARMOR_TAG.equalsIgnoreCase(elem.getNodeName())) {
                    state._transArmor =
                        Boolean.valueOf(DomUtils.getElementValue(elem).trim());
                }
                else {
                    state.add(new FileState(elem));
                }
            }
        }
        catch (FileNotFoundException ex) {
            // A missing state file is normal on first run, so it is only logged at debug level.
            logger_.debug("CAUGHT EXCEPTION - " + ex);
        }
        catch (Exception ex) {
            logger_.info("CAUGHT EXCEPTION", ex);
            if (argStartupMessage != null) {
                // Other load failures are shown as startup errors when a message sink exists.
                argStartupMessage.addDialogMessage(ex.getMessage(), StartupMessageType.ERROR);
            }
        }
        return state;
    }

    /**
     * Saves the specified state, if not null.
     * @param argDeviceState
     */
    public static void save(DeviceState argDeviceState) {
        if (argDeviceState != null) {
            try {
                argDeviceState.save();
            }
            catch (IOException ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
    }
    
    protected static String getMd5(File argFile) {
        try {
            return FileUtils.calculateMd5(argFile);
        }
        catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        // An empty digest never matches a stored digest of a real file, so the file is reloaded.
        return "";
    }
    
    private final Map<String, FileState> files_ = new HashMap<String, FileState>();
    private String keyStatus_ = "UNKNOWN";
    private final HardwareStartupMessages startupMessages_;
    private final File stateFile_;
    private VfVersionInfo versionInfo_;
    private Boolean _transArmor = Boolean.FALSE;
    
    /**
     * Creates a state backed by the specified file.
     */
    private DeviceState(File argStateFile, HardwareStartupMessages argStartupMessage) {
        stateFile_ = argStateFile;
        startupMessages_ = argStartupMessage;
    }

    /**
     * Marks a file as loaded on the device.
     * @param argName
     * @param argFile
     */
    public void addLoadedFile(String argName, File argFile) {
        FileState fs = new FileState(argName, argFile);
        // Names are keyed in upper case, so names that differ only in case replace each other.
        files_.put(argName.toUpperCase(), fs);
    }

    /**
     * Clears all state.
     */
    public void clear() {
        files_.clear();
        versionInfo_ = null;
        _transArmor = Boolean.FALSE;
    }
    
    /**
     * Returns whether the specified asName/file combination needs to be loaded
     * on the device.
     * @param argAsName the name as restricted, used by CDM
     * @param argFile the full local name
     * @return true if file not loaded, or is different than already loaded file
     */
    public boolean fileNeeded(String argAsName, File argFile) {
        // A missing local file is reported and treated as not needed rather than as a load
        // failure.
        if (!argFile.exists()) {
            logger_.warn(argFile + " does not exist");
            log(argFile + " does not exist", StartupMessageType.ERROR);
            return false;
        }

        FileState state = files_.get(argAsName.toUpperCase());
        if (state == null) {
            return true;
        }

        // Reload is needed when the local MD5 differs from the one recorded at load time.
        return !getMd5(argFile).equals(state.md5_);
    }

    /**
     * Returns the current version info, or null if none has been set.
     * @return the VfVersionInfo, or null.
     */
    public VfVersionInfo getVersionInfo() {
        return versionInfo_;
    }

    /**
     * @return the isTransArmor
     */
    public Boolean isTransArmorEnabled() {
        return _transArmor;
    }

    /**
     * Call to unset a file as loaded on the device.
     * @param argName
     */
    public boolean removeLoadedFile(String argName) {
        FileState removed = files_.remove(argName.toUpperCase());
        return removed != null;
    }

    /**
     * @param argKeyStatus the keyStatus to set
     */
    public void setKeyStatus(String[] argKeyStatus) {
        
        // Null or empty input resets the status to "UNKNOWN", which is also the initial value.
        if (argKeyStatus == null || argKeyStatus.length == 0) {
            keyStatus_ = "UNKNOWN";
        }
        else {
            StringBuilder sb = new StringBuilder();
            for (String k : argKeyStatus) {
                sb.append(k);
                sb.append(';');
            }
            // Drops the trailing separator, e.g. {"A","B"} gives "A;B".
            int length = sb.length();
            if (length > 0) {
                sb.setLength(length - 1);
            }
            keyStatus_ = sb.toString();
        }
    }

    /**
     * Updates the transArmor state
     * @param argValue
     */
    public void setTransArmorState(Boolean argValue) {
        _transArmor = argValue;
    }

    /**
     * Updates the device's version info to set the serial number and
     * firmware version.
     * @param argVersionInfo
     */
    public void setVersionInfo(VfVersionInfo argVersionInfo) {
        if (!ObjectUtils.equivalent(argVersionInfo, versionInfo_)) {
            // A changed version or serial number wipes all file records so that every file is
            // reloaded; the new info is stored afterwards.
            clear();                                  
            log("version or serial number is different (" + argVersionInfo 
                        + "!=" + versionInfo_ + "); reloading all", 
                        StartupMessageType.ERROR);
        }            
        versionInfo_ = argVersionInfo;

    }
    
    /**
     * Falls back to the log when no startup message sink was given.
     */
    void log(String argMessage, StartupMessageType argType) {
        if (startupMessages_ != null) {
            startupMessages_.addDialogMessage(argMessage, argType);
        }
        else {
            logger_.info(argMessage);
        }
    }

    private void add(FileState argState) {
        files_.put(argState.name_.toUpperCase(), argState);
    }

    private void save() throws IOException {
        StringWriter stringWriter = new StringWriter(1024);
        XmlExportWriter w = new XmlExportWriter(stringWriter, true);
        w.writeHeader("state");

        // Key status and transarmor are written even after clear(), which does not reset the key
        // status.
        if (versionInfo_ != null) {
            w.writestring(VERSION_TAG, versionInfo_.getRaw());
        }
        if (keyStatus_ != null) {
            w.writestring(KEYS_TAG, keyStatus_);
        }
        w.writestring(TRANSARMOR_TAG, _transArmor.toString());

        for (Map.Entry<String, FileState> entry : files_.entrySet()) {
            entry.getValue().writeXml(w);
        }
        w.writeFooter("state");
        
        // The XML is built fully in memory before writing, so an export error leaves the old file
        // untouched.
        FileUtils.writeFile(stateFile_, stringWriter.getBuffer().toString());
    
    }

    private static class FileState implements IXmlExportable {
        final String md5_;
        final String name_;

        public FileState(Element argElement) {
            name_ = argElement.getAttribute("name");
            // A missing md5 attribute is stored as a non-null value and compares unequal to a
            // computed digest.
            md5_ = StringUtils.nonNull(argElement.getAttribute("md5"));
        }

        FileState(String argName, File argFile) {
            name_ = argName;
            md5_ = getMd5(argFile);
        }

        public void writeXml(XmlExportWriter argWriter) throws IOException {
            argWriter.writeElement("file", 
                    new XmlExportAttribute("name", name_),
                    new XmlExportAttribute("md5", StringUtils.nonNull(md5_)));
        }
    }

    private static final String KEYS_TAG = "keys";

    private static final Logger logger_ = Logger.getLogger(DeviceState.class);

    private static final String VERSION_TAG = "version";
    
    private static final String TRANSARMOR_TAG = "transarmor";
}
