package dtv.hardware.rcptbuilding;

import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.IPictureElement;
import dtv.docbuilding.IPosDocument;
import dtv.docbuilding.trace.ITracer;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jpos.POSPrinterConst;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * {@link IDocElement} that represents a picture to be printed.
 *
 */
public class RcptPictureElement extends AbstractRcptElement implements IPictureElement, IXmlExportable {

    private static final long serialVersionUID = -803308763535163813L;
    private static final Logger logger_ = LogManager.getLogger(RcptPictureElement.class);
    private final DocBuilderAlignmentType alignment_;
    private final File sourceFile_;
    private final int width_;
    private final boolean preload_;

    /**
     * Creates an IDocElement from an xml element.
     *
     * @param argXmlElement An xml element representation of an IDocElement.
     * @return An IDocElement representation of the xml element.
     */
    public static IDocElement fromXml(Element argXmlElement) {
        // DOM getAttribute returns an empty string when the attribute is absent, so a missing
        // alignment falls back to LEFT.
        String alignmentName = argXmlElement.getAttribute("alignment");
        DocBuilderAlignmentType alignment;
        if (StringUtils.isEmpty(alignmentName)) {
            alignment = DocBuilderAlignmentType.LEFT;
        } else {
            alignment = DocBuilderAlignmentType.forName(alignmentName);
        }
        // A missing or unparsable width gives 0, and a missing or unparsable preload gives false,
        // so neither stops the element from being built.
        int width = getIntAttribute(argXmlElement, "width");
        boolean preload = getBooleanAttribute(argXmlElement, "preload");
        String filename = DomUtils.getChildElementValue(argXmlElement, "filename");
        File file = new File(filename);
        return new RcptPictureElement(alignment, file, width, preload);
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case, so text such as "yes" or "1" gives
     * false.
     */
    private static boolean getBooleanAttribute(Element argElement, String argName) {
        String attribute = argElement.getAttribute(argName);
        if (!StringUtils.isEmpty(attribute)) {
            try {
                return Boolean.parseBoolean(attribute);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
        return false;
    }

    /**
     * Returns 0 when the attribute is absent or empty, or when it is not a valid int (for example
     * "12px", or "3000000000", which overflows); only the last case is logged.
     */
    private static int getIntAttribute(Element argElement, String argName) {
        String attribute = argElement.getAttribute(argName);
        if (!StringUtils.isEmpty(attribute)) {
            try {
                return Integer.parseInt(attribute);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
        return 0;
    }

    /**
     * Creates a picture element.
     *
     * @param argAlignment The alignment for the picture.
     * @param argSourceFile Source file of the picture to print. Path will be converted using
     * <code>File.getPath()</code>.
     * @param argWidth Width of the picture.
     * @param argPreload Whether the picture should be preloaded.
     */
    public RcptPictureElement(DocBuilderAlignmentType argAlignment, File argSourceFile,
            int argWidth, boolean argPreload) {
        alignment_ = argAlignment;
        sourceFile_ = argSourceFile;
        width_ = argWidth;
        preload_ = argPreload;
    }

    /**
     * Creates a picture element with default width and centered alignment.
     * @param argSourceFile Source file of the picture to print. Path will be converted using
     * <code>File.getPath()</code>.
     */
    RcptPictureElement(File argSourceFile, boolean argPreload) {
        // Used by Temporary. Alignment is CENTERED and the width is the fixed value -11, which
        // getWidth and writeXml report unchanged.
        this(DocBuilderAlignmentType.CENTERED, argSourceFile, POSPrinterConst.PTR_BM_ASIS, argPreload);
    }

    //
    // Public Methods
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public void buildDoc(IPosDocument argDoc, Object argSource, IDocElementFactory argElementFactory) throws IOException {
        // The element appends itself as it is; the source and the factory are not consulted.
        argDoc.appendElement(this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        return new RcptPictureElement(alignment_, sourceFile_, width_, preload_);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object argOther) {
        if (argOther == this) {
            return true;
        }
        if (!(argOther instanceof RcptPictureElement)) {
            return false;
        }
        RcptPictureElement other = (RcptPictureElement) argOther;
        // Equality covers alignment, width and source file only; hashCode uses the same three
        // fields so that the two stay consistent.
        return other.alignment_ == alignment_ && other.width_ == width_ && other.sourceFile_.equals(sourceFile_);
    }

    /**
     * @return The alignment for the picture.
     */
    @Override
    public DocBuilderAlignmentType getAlignment() {
        return alignment_;
    }

    /**
     * @return Path to the source file of this picture element.
     * @throws IllegalStateException if the path of the referenced file cannot be read.
     */
    @Override
    public String getFileName() {
        try {
            // Errors from getPath are logged and then turned into an IllegalStateException, so
            // callers get either the path or an unchecked exception.
            return sourceFile_.getPath();
        } catch (Exception ex) {
            logger_.error("problem with print element", ex);
        }
        throw new IllegalStateException("referenced file does not exist");
    }

    /**
     * @return Width of the picture.
     */
    @Override
    public int getWidth() {
        return width_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Standard 17/37 combination over the fields that equals compares, so equal elements
        // produce equal hashes.
        int result = 17;
        result = 37 * result + alignment_.hashCode();
        result = 37 * result + width_;
        result = 37 * result + sourceFile_.hashCode();
        return result;
    }

    @Override
    public boolean isPreload() {
        return preload_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RcptPictureElement[source='");
        sb.append(sourceFile_);
        sb.append("';width='");
        sb.append(Integer.toString(width_));
        sb.append("';alignment='");
        sb.append(alignment_);
        sb.append("';preload='");
        sb.append(preload_);
        sb.append("']");
        return sb.toString();
    }

    @Override
    public void trace(ITracer argTracer) {
        // Only the last name component is traced; for example, "img/logo.bmp" shows as "PICTURE
        // (logo.bmp)".
        String node = argTracer.startNode("PICTURE (" + sourceFile_.getName() + ")");
        argTracer.endNode(node);
    }

    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        List<XmlExportAttribute> l = new LinkedList<XmlExportAttribute>();
        // Alignment is written by name and read back with forName, and width and preload are
        // written as text for fromXml to parse. The filename goes in a child element, matching
        // getChildElementValue.
        l.add(new XmlExportAttribute("alignment", alignment_.getName()));
        l.add(new XmlExportAttribute("width", "" + width_));
        l.add(new XmlExportAttribute("preload", "" + preload_));
        w.writeHeader("picture", l.toArray(new XmlExportAttribute[l.size()]));
        w.writeValue("filename", sourceFile_.getPath(), true);
        w.writeFooter("picture");
    }
    //
    // Inner Classes
    //

    public static class Temporary extends RcptPictureElement {

        /**
         * @param argSourceFile Source file of the picture to print. Path will be converted using <code>File.getPath()</code>.
         */
        public Temporary(File argSourceFile) {
            // Temporary pictures are never preloaded, and they use the centered, fixed-width
            // defaults.
            super(argSourceFile, false);
        }

        /**
         * Cleans up the temp image files.
         */
        public void dispose() {
            // Removes the last extension and deletes the .bmp, .gif and .png files with that base
            // name; for example, "tmp/sig1.png" removes tmp/sig1.bmp, tmp/sig1.gif and
            // tmp/sig1.png. File.delete returns false instead of throwing when a file is absent.
            String fullName = getFileName();
            String baseName = fullName.substring(0, fullName.lastIndexOf('.'));
            new File(baseName + ".bmp").delete();
            new File(baseName + ".gif").delete();
            new File(baseName + ".png").delete();
        }

        private static final long serialVersionUID = 1L;
    }

}
