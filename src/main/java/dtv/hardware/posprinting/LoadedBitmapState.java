package dtv.hardware.posprinting;

import dtv.docbuilding.IPictureElement;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.hardware.IHardwareStartupMessages;
import dtv.hardware.rcptbuilding.RcptPictureElement;
import dtv.hardware.startup.StartupMessageType;
import dtv.util.FileUtils;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helper class to track which logo and signature images are loaded on the printer.  
 */

public class LoadedBitmapState {
    private static final Logger logger_ = LogManager.getLogger(LoadedBitmapState.class);


    /**
     * Loads the stored state, or returns a new instance with no state.
     * 
     * @param argPersist
     * @param argStateFileName
     * @param argStartupMessage
     * @return
     */
    public static LoadedBitmapState load(boolean argPersist, String argStateFileName,
            IHardwareStartupMessages argStartupMessage) {
        File stateFile = new File(argStateFileName);
        // Always returns an instance; without persistence, or when the file can't be read, it
        // starts with both slots empty.
        LoadedBitmapState state = new LoadedBitmapState(argPersist, stateFile);
        if (argPersist) {
            try {
                Document doc = DomUtils.parseXml(stateFile, new DomUtils.ParseOption[0]);
                Collection<Element> children = DomUtils.getChildElements(doc.getDocumentElement());
                for (Element elem : children) {
                    FileState argState = new FileState(elem);
                    // Stored indexes run from 1 to 2, so slot = index - 1; an index outside that
                    // range throws and the rest of the file is dropped, with an error message
                    // added at startup.
                    state.files_[argState.index_ - 1] = argState;
                }
            } catch (Exception ex) {
                // A missing state file on the first run also lands here.
                logger_.info("CAUGHT EXCEPTION", ex);
                if (argStartupMessage != null) {
                    argStartupMessage.addDialogMessage(ex.getMessage(), StartupMessageType.ERROR);
                }
            }
        }
        return state;
    }

    /**
     * Returns the md5 of the file, or an empty string if it cannot be calculated.
     * 
     * @param argFile
     * @return
     */
    protected static String getMd5(File argFile) {
        try {
            return FileUtils.calculateMd5(argFile);
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            // An empty checksum stands for an unreadable file instead of failing the whole state.
            return "";
        }
    }

    /**
     * True if state should be persisted to disk. False if all state is to be held in memory only.
     */
    private final boolean persist_;


    /**
     * Location where state is persisted to disk.
     */
    private final File stateFile_;

    /**
     * Holds the two loaded pictures state.
     */
    private final FileState[] files_ = new FileState[2];

    /**
     * Creates a new instance of LoadedBitmapState.
     * 
     * @param argPersist
     * @param argStateFile
     */
    private LoadedBitmapState(boolean argPersist, File argStateFile) {
        persist_ = argPersist;
        stateFile_ = argStateFile;
    }
    
    /**
     * Clears the state.    
     */
    public void clear() {
        files_[0] = null;
        files_[1] = null;
    }

    /**
     * Returns the stored pictures.
     */
    public IPictureElement[] getStoredPictures() {
        return new IPictureElement[] {
            get(0),
            get(1)
        };
    }


    /**
     * Saves a file.
     * 
     * @param argIndex 0 or 1
     * @param argElement the file to save.
     */
    public void set(int argIndex, IPictureElement argElement) {
        // Persisted indexes are 1-based; slot 0 is written as index 1. The whole state is
        // rewritten on every set.
        files_[argIndex] = new FileState(argIndex + 1, argElement);
        if (persist_) {
            save();
        }
    }

    /**
     * Returns the picture element for the file with the given index.
     * 
     * @param idx the index from 0 to 1.
     * @return
     */
    private IPictureElement get(int idx) {
        FileState f = files_[idx];
        if (f == null) {
            return null;
        }
        return f.element_;

    }

    /**
     * Saves the state.
     */
    private void save() {
        try (StringWriter stringWriter = new StringWriter(1024);
                XmlExportWriter w = new XmlExportWriter(stringWriter, true)) {
            w.writeHeader("state");
            for (FileState element : files_) {
                if (element != null) {
                    element.writeXml(w);
                }
            }
            w.writeFooter("state");
            // The file is written only after the whole document is built, so a failure during
            // export leaves the previous file untouched.
            FileUtils.writeFile(stateFile_, stringWriter.getBuffer().toString());
        } catch (IOException ex) {
            // A failed save is only logged; the in-memory state stays updated.
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Helper immutable object to contain information about a loaded file.
     */
    private static class FileState implements IXmlExportable, Comparable<FileState> {
        final int index_;
        final IPictureElement element_;
        final String md5_;

        /**
         * Constructs a new object from the call to save.
         * 
         * @param argIndex the index from 1 to 2.
         * @param argElement
         */
        FileState(int argIndex, IPictureElement argElement) {
            index_ = argIndex;
            element_ = argElement;
            // Checksum taken from the image file as it is now, so a later change to that file can
            // be told apart from the stored value.
            md5_ = getMd5(new File(argElement.getFileName()));
        }

        /**
         * Constructs a new object from the saved disk file.
         * 
         * @param argElement
         */
        FileState(Element argElement) {
            index_ = Integer.parseInt(argElement.getAttribute("index"));
            DocBuilderAlignmentType alignment =
                    DocBuilderAlignmentType.forName(argElement.getAttribute("alignment"));
            File file = new File(argElement.getAttribute("name"));
            int width = Integer.parseInt(argElement.getAttribute("width"));
            // Restored elements are always built as receipt picture elements, whatever type was
            // saved.
            element_ = new RcptPictureElement(alignment, file, width, true);
            // Files saved without a checksum get an empty string, not null.
            md5_ = StringUtils.nonNull(argElement.getAttribute("md5"));
        }

        /**
         * Sort by index value.
         * 
         * @param argO the obect to compare to
         * @return
         */
        @Override
        public int compareTo(FileState argO) {
            int thisVal = this.index_;
            int anotherVal = argO.index_;
            // Explicit comparison keeps to -1, 0 and 1.
            return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
        }

        /**
         * Writes the values to XML.
         * 
         * @param argWriter
         * @throws IOException
         */
        @Override
        public void writeXml(XmlExportWriter argWriter) throws IOException {
            argWriter.writeElement("file",
                    new XmlExportAttribute[] {
                        new XmlExportAttribute("name", element_.getFileName()),
                        new XmlExportAttribute("width", String.valueOf(element_.getWidth())),
                        new XmlExportAttribute("alignment", element_.getAlignment().getName()),
                        new XmlExportAttribute("index", String.valueOf(index_)),
                        new XmlExportAttribute("md5", StringUtils.nonNull(md5_))
                    });
        }
    }
}
