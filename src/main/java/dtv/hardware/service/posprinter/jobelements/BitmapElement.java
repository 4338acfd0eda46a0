/*
 * Holds one print job image: a file name, alignment, width and the image data as encoded text in
 * up to three formats (bmp, png, gif). fromXml and writeXml move these through XML, the name and
 * numbers as attributes and each format under its own child tag. loadDataFromFileName fills any
 * missing format from a file that shares the base name. loadImages then writes every format back
 * out as files under a fresh temporary base name and points fileName_ at them.
 */
package dtv.hardware.service.posprinter.jobelements;

import dtv.util.EncodingHelper;
import dtv.util.FileUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.w3c.dom.Element;

public class BitmapElement extends AbstractRemoteJobElement {

    private static final long serialVersionUID = -5483676636290190809L;
    public static final String TAG = "i";

    /**
     * Missing a and w attributes read as 0, not the -1 the fields start with; writeXml omits only
     * 0, so -1 round trips while 0 is left out and read back as 0.
     */
    public static BitmapElement fromXml(Element argXmlElement) {
        BitmapElement res = new BitmapElement();

        res.setFileName(getStringAttribute(argXmlElement, "n"));
        res.setAlignment(getIntAttribute(argXmlElement, "a"));
        res.setWidth(getIntAttribute(argXmlElement, "w"));
        res.setBmpString(getChildElementText(argXmlElement, "b"));
        res.setPngString(getChildElementText(argXmlElement, "p"));
        res.setGifString(getChildElementText(argXmlElement, "g"));

        return res;
    }

    /**
     * Returns null when the child is absent, which leaves that format unset so
     * loadDataFromFileName can later fill it from disk.
     */
    protected static String getChildElementText(Element argElement,
                                                String argChildTag) {
        Element childElement = DomUtils.getChildElement(argElement, argChildTag);

        if (childElement != null) {
            return DomUtils.getElementValue(childElement);
        } else {
            return null;
        }
    }

    private String fileName_ = null;
    /**
     * -1 marks alignment and width as unset, but only on elements made by the constructor rather
     * than by fromXml.
     */
    private int alignment_ = -1;
    private int width_ = -1;
    private String bmpString_;
    private String pngString_;
    private String gifString_;

    /**
     * Returns the alignment_.
     *
     * @return Returns the alignment_.
     */
    public int getAlignment() {
        return alignment_;
    }

    public String getBmpString() {
        return bmpString_;
    }

    /**
     * Returns the fileName_.
     *
     * @return Returns the fileName_.
     */
    public String getFileName() {
        return fileName_;
    }

    public String getGifString() {
        return gifString_;
    }

    public String getPngString() {
        return pngString_;
    }

    /**
     * Returns the width_.
     *
     * @return Returns the width_.
     */
    public int getWidth() {
        return width_;
    }

    /**
     * Only formats still null are loaded, so data the element already carries wins over files on
     * disk. Each lookup swaps the extension of the name: for "logo.bmp" it checks logo.bmp,
     * logo.gif and logo.png. A null name or a name with no dot makes importString log the
     * exception and return null.
     */
    public void loadDataFromFileName(String fileName) {
        setFileName(fileName);

        if (bmpString_ == null) {
            bmpString_ = importString(".bmp");
        }

        if (gifString_ == null) {
            gifString_ = importString(".gif");
        }

        if (pngString_ == null) {
            pngString_ = importString(".png");
        }
    }

    /**
     * Saves the images (if any) in temporary files and returns this object with
     * fileName_ pointing to those temporary files. The temporary files are
     * <em>not</em> automatically deleted.
     *
     * @return this element
     */
    public Object loadImages() {
        // Loading first means formats that exist only on disk are included before fileName_ is
        // replaced by the temporary name.
        loadDataFromFileName(fileName_);

        if ((bmpString_ != null) || (gifString_ != null) || (pngString_ != null)) {
            try {
                // createTempFile reserves a unique name carrying the original extension. The file
                // is deleted at once because only its base name is used. For "logo.png" the name
                // becomes img<digits>.png, and the exports below write img<digits>.bmp, .gif and
                // .png beside it.
                File f = File.createTempFile("img", "." + FileUtils.getExtension(fileName_));
                f.delete();
                fileName_ = f.getPath();

                exportString(".bmp", bmpString_);
                exportString(".gif", gifString_);
                exportString(".png", pngString_);
            } catch (Throwable ex) {
                LogManager.getLogger(BitmapElement.class).error("CAUGHT EXCEPTION", ex);
            }
        }

        return this;
    }

    /**
     * Sets the alignment_.
     *
     * @param alignment The alignment_ to set.
     */
    public void setAlignment(int alignment) {
        alignment_ = alignment;
    }

    public void setBmpString(String argString) {
        bmpString_ = argString;
    }

    /**
     * Sets the fileName_.
     *
     * @param fileName The fileName_ to set.
     */
    public void setFileName(String fileName) {
        fileName_ = fileName;
    }

    public void setGifString(String argString) {
        gifString_ = argString;
    }

    public void setPngString(String argString) {
        pngString_ = argString;
    }

    /**
     * Sets the width_.
     *
     * @param width The width_ to set.
     */
    public void setWidth(int width) {
        width_ = width;
    }

    @Override
    public void writeXml(XmlExportWriter argW) throws IOException {
        Collection<XmlExportAttribute> attrs = new LinkedList<XmlExportAttribute>();

        addStringAttribute(attrs, "n", getFileName());
        addIntAttribute(attrs, "a", getAlignment());
        addIntAttribute(attrs, "w", getWidth());

        argW.writeHeader(TAG, attrs);
        argW.writeValue("b", getBmpString(), true);
        argW.writeValue("p", getPngString(), true);
        argW.writeValue("g", getGifString(), true);
        argW.writeFooter(TAG);
    }

    private void exportString(String argExtension, String argContents) {
        try {
            if (argContents != null) {
                byte[] bytes = EncodingHelper.decodeToBytes(argContents, true);
                // A string that decodes to no bytes produces no file.
                if (bytes.length != 0) {
                    File file = new File(fileName_.substring(0,
                            fileName_.lastIndexOf('.')) + argExtension);
                    try (OutputStream outputStream = FileUtils.getOutputStream(file)) {
                        outputStream.write(bytes);
                        outputStream.flush();
                    }
                }
            }
        } catch (Throwable ex) {
            LogManager.getLogger(BitmapElement.class).
                    error("CAUGHT EXCEPTION", ex);
        }
    }

    private String importString(String argExtension) {
        try {
            String fileName
                   = fileName_.substring(0, fileName_.lastIndexOf('.'))
                     + argExtension;

            File file = new File(fileName);

            if (!file.exists()) {
                return null;
            }

            return EncodingHelper.encodeBytes(FileUtils.loadFileBytes(file), true);
        } catch (Throwable ex) {
            LogManager.getLogger(BitmapElement.class).error("CAUGHT EXCEPTION", ex);
            return null;
        }
    }
}
