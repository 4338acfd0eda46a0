package dtv.hardware.ingenico.rba;

import dtv.hardware.ingenico.rba.message.ConfigClass;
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
 * Loads and saves the devices knowledge of what content it has been given.
 */
public class DeviceState {
    private static final String APP_TAG = "App";
    private static final String FILE_TAG = "File";
    private static final Logger logger_ = Logger.getLogger(DeviceState.class);
    private static final String UNIT_DATA_TAG = "UnitData";
    private static final String VERSION_TAG = "Version";

    private RbaAppId appId_;

    /**
     * Try to load data on previous device state from the given file.
     * If the given content cannot be read or parsed for any reason, an
     * "empty" state object will be returned (i.e. a new object with no data)
     */
    public static DeviceState load(File argStateFile) {
        DeviceState state = new DeviceState(argStateFile);

        try {
            Document doc = DomUtils.parseXml(argStateFile);

            Collection<Element> children = DomUtils.getChildElements(doc.getDocumentElement());
            for (Element elem : children) {
                if (UNIT_DATA_TAG.equalsIgnoreCase(elem.getNodeName())) {
                    // Element names are compared without case. Any element that is not one of the
                    // four known tags is read as a parameter.
                    state.unitInfo_ = RbaUnitInfo.fromSaved(DomUtils.getElementValue(elem).trim());
                }
                else if (APP_TAG.equalsIgnoreCase(elem.getNodeName())) {
                    state.appId_ = RbaAppId.fromSaved(DomUtils.getElementValue(elem).trim());
                }
                else if (VERSION_TAG.equalsIgnoreCase(elem.getNodeName())) {
                    state.version_ = RbaAppVersion.fromSaved(DomUtils.getElementValue(elem).trim());
                }
                else if (FILE_TAG.equalsIgnoreCase(elem.getNodeName())) {
                    state.add(new FileState(elem));
                }
                else {  // assume parameter
                    state.add(new ParamState(elem));
                }
            }
        }
        catch (FileNotFoundException ex) {
            // A state file that does not exist is the normal first-run case, so it is logged only
            // at debug level and yields an empty state.
            logger_.debug("CAUGHT EXCEPTION - " + ex);
        }
        catch (Exception ex) {
            logger_.info("CAUGHT EXCEPTION", ex);
        }

        return state;
    }

    /**
     * Save the current device state to the backing file.
     * This method will force the state file to contain information equivalent
     * to the given state and will not perform any fine grain manipulation of
     * the current content. Note well: calling the {@link #load(File)} and
     * {@link #save(DeviceState)} methods in succession <strong>will not
     * guarantee</strong> a file that is equivalent to the original!
     * In particular, manual edits to the XML might be removed (e.g. new
     * attributes in entries).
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

    /**
     * Calculate the md5 for the contents of the given file.
     */
    protected static String getMd5(File argFile) {
        try {
            return FileUtils.calculateMd5(argFile);
        }
        catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            // An MD5 that cannot be computed becomes "", which will not match a stored hash and so
            // makes the file count as needed again.
            return "";
        }
    }

    private final Map<String, FileState> files_ = new HashMap<>();

    private final Map<String, ParamState> params_ = new HashMap<>();

    private final File stateFile_;

    private RbaUnitInfo unitInfo_;

    private RbaAppVersion version_;

    /** Ctor */
    private DeviceState(File argStateFile) {
        stateFile_ = argStateFile;
    }

    /**
     * Save info about a file that has been successfully loaded onto the device.
     */
    public void addLoadedFile(String argName, File argFile) {
        FileState fs = new FileState(argName, argFile);
        // File names are stored in upper case, so lookups ignore case; every access to files_ must
        // upper-case its key the same way.
        files_.put(argName.toUpperCase(), fs);
    }

    /**
     * Save info about a parameter value that has been loaded to the device.
     */
    public void addLoadedParameter(int argApp, int argFileNbr, int argRecordNbr, ConfigClass argClass, String argData) {
        ParamState ps = new ParamState(argApp, argFileNbr, argRecordNbr, argClass, argData);
        params_.put(ps.getKey(), ps);
    }

    /**
     * Forget the loaded files and the unit info. This implies the device is
     * expecting to receive all files again.
     */
    public void clear() {
        // Parameter state is kept here; only file state and unit info are forgotten.
        files_.clear();
        unitInfo_ = null;
    }

    /**
     * Returns {@code true} if a file with the given {@code name} represented
     * by the given {@code file} needs to be deployed to the device.
     */
    public boolean fileNeeded(String argAsName, File argFile) {
        if (!argFile.exists()) {
            logger_.warn(argFile + " does not exist");
            // A local file that does not exist is never reported as needed.
            return false;
        }

        FileState state = files_.get(argAsName.toUpperCase());
        if (state == null) {
            return true;
        }

        // A changed timestamp alone marks the file as needed; the MD5 is computed only when the
        // timestamps match.
        if (argFile.lastModified() != state.lastModified_) {
            return true;
        }

        return !getMd5(argFile).equals(state.md5_);
    }

    /** Accessor */
    public RbaAppId getAppId() {
        return appId_;
    }

    /** Accessor */
    public RbaUnitInfo getUnitInfo() {
        return unitInfo_;
    }

    /** Accessor */
    public RbaAppVersion getVersion() {
        return version_;
    }

    /**
     * Returns {@code true} if the value represented by the given arguments is
     * expected to be different from the current value.
     */
    public boolean parameterNeeded(int argApp, int argFileNbr, int argRecordNbr, ConfigClass argClass, String argData) {
        ParamState state = params_.get(ParamState.makeKey(argApp, argFileNbr, argRecordNbr, argClass));

        if (state == null) {
            return true;
        }

        return !state.data_.equals(argData);
    }

    /**
     * Remove any existing {@link FileState} for the given {@code name} from this
     * state. Note well: this method does not actually delete the file (if it
     * exists) from the device.
     *
     * @return {@code true} if a {@link FileState} existed for the given name.
     */
    public boolean removeLoadedFile(String argName) {
        FileState removed = files_.remove(argName.toUpperCase());
        return removed != null;
    }

    /** Mutator */
    public void setAppId(RbaAppId argAppId) {
        appId_ = argAppId;
    }

    /** Mutator */
    public void setUnitInfo(RbaUnitInfo argUnitInfo) {
        // A different unit info, or one newly set or cleared, drops all file state so that every
        // file is sent again.
        if (!ObjectUtils.equivalent(argUnitInfo, unitInfo_)) {
            clear();
            logger_.warn("version or serial number is different (" + argUnitInfo + "!=" + unitInfo_ + "); reloading all");
        }
        unitInfo_ = argUnitInfo;
    }

    /** Mutator */
    public void setVersion(RbaAppVersion argAppVersion) {
        version_ = argAppVersion;
    }

    private void add(FileState argState) {
        files_.put(argState.name_.toUpperCase(), argState);
    }

    private void add(ParamState argState) {
        params_.put(argState.getKey(), argState);
    }

    /**
     * Persist this state information to the backing XML file.
     * The file will be completely overwritten.
     */
    private void save() throws IOException {
        StringWriter stringWriter = new StringWriter(1024);
        try (XmlExportWriter w = new XmlExportWriter(stringWriter, true)) {
            w.writeHeader("state");
            if (unitInfo_ != null) {
                w.writestring(UNIT_DATA_TAG, unitInfo_.getRaw());
            }
            if (appId_ != null) {
                w.writestring(APP_TAG, appId_.toSaved());
            }

            if (version_ != null) {
                w.writestring(VERSION_TAG, version_.toSaved());
            }

            for (Map.Entry<String, ParamState> entry : params_.entrySet()) {
                entry.getValue().writeXml(w);
            }

            for (Map.Entry<String, FileState> entry : files_.entrySet()) {
                entry.getValue().writeXml(w);
            }

            w.writeFooter("state");

            // The whole XML is built in memory before the file is written, so a failure while
            // building leaves the previous file untouched.
            FileUtils.writeFile(stateFile_, stringWriter.getBuffer().toString());
        }
    }

    /**
     * State of a file deployed to a device.
     */
    private static class FileState implements IXmlExportable {
        final long lastModified_;
        final String md5_;
        final String name_;

        public FileState(Element argElement) throws Exception {
            name_ = argElement.getAttribute("name");
            // A missing or non-numeric "modified" attribute throws here, and load() then stops
            // reading any elements that follow.
            lastModified_ = Long.parseLong(argElement.getAttribute("modified"));
            md5_ = StringUtils.nonNull(argElement.getAttribute("md5"));
        }

        FileState(String argName, File argFile) {
            name_ = argName;
            lastModified_ = argFile.lastModified();
            md5_ = getMd5(argFile);
        }

        @Override
        public void writeXml(XmlExportWriter argWriter) throws IOException {
            argWriter.writeElement(FILE_TAG, new XmlExportAttribute("name", name_), new XmlExportAttribute("md5", StringUtils.nonNull(md5_)), new XmlExportAttribute("modified", "" + lastModified_));
        }
    }

    /**
     * State of a device parameter.
     */
    private static class ParamState implements IXmlExportable {

        public static String makeKey(int argApp, int argFileNbr, int argRecordNbr, ConfigClass argClass) {
            // Keys have the form app-class-file-record. For example, app 1, class X, file 52,
            // record 3 gives "1-X-52-3". Both overloads must keep this same format so that saved
            // and live keys match.
            return argApp + "-" + argClass + "-" + argFileNbr + "-" + argRecordNbr;
        }

        public static String makeKey(String argApp, String argFileNbr, String argRecordNbr, String argClass) {
            return argApp + "-" + argClass + "-" + argFileNbr + "-" + argRecordNbr;
        }
        final String app_;
        final String class_;
        final String data_;

        final String fileNbr_;
        final String recordNbr_;

        ParamState(Element argElement) {
            app_ = argElement.getAttribute("app");
            fileNbr_ = argElement.getAttribute("file");
            recordNbr_ = argElement.getAttribute("record");
            class_ = argElement.getAttribute("class");
            data_ = argElement.getAttribute("value");
        }

        ParamState(int argAppNbr, int argFileNbr, int argRecordNbr, ConfigClass argClass, String argData) {
            app_ = String.valueOf(argAppNbr);
            fileNbr_ = String.valueOf(argFileNbr);
            recordNbr_ = String.valueOf(argRecordNbr);
            // The class is stored by its enum name so the key matches the one makeKey builds from
            // the enum's string form.
            class_ = argClass.name();
            data_ = argData;
        }

        public String getKey() {
            return makeKey(app_, fileNbr_, recordNbr_, class_);
        }

        @Override
        public void writeXml(XmlExportWriter argWriter) throws IOException {
            argWriter.writeElement("param", new XmlExportAttribute("app", app_), new XmlExportAttribute("file", fileNbr_), new XmlExportAttribute("record", recordNbr_), new XmlExportAttribute("class", class_), new XmlExportAttribute("value", data_));
        }
    }
}
