package dtv.hardware.service.posprinter.jobelements;

import dtv.barcode.BarcodeType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * Barcode job element; its XML uses single-letter attributes h, w, s, a, t and p, with the barcode
 * data as the element text.
 */
public class BarcodeElement extends AbstractRemoteJobElement {

    private static final long serialVersionUID = -5483676636290190809L;
    public static final String TAG = "b";

    /**
     * Int fields missing from the XML become 0, which matches writeXml omitting zero values.
     */
    public static BarcodeElement fromXml(Element argXmlElement) {
        BarcodeElement res = new BarcodeElement();

        res.setHeight(getIntAttribute(argXmlElement, "h"));
        res.setWidth(getIntAttribute(argXmlElement, "w"));
        res.setSymbology(getIntAttribute(argXmlElement, "s"));
        res.setAlignment(getIntAttribute(argXmlElement, "a"));
        res.setTextPosition(getIntAttribute(argXmlElement, "t"));
        // A missing p attribute becomes an empty string, not null, so after a round trip an absent
        // prefix is written back as p="".
        res.setPrefix(getStringAttribute(argXmlElement, "p"));
        res.setData(DomUtils.getElementValue(argXmlElement));

        return res;
    }

    private String data_;
    private String prefix_ = null;
    private int symbology_;
    private int height_;
    private int width_;
    private int alignment_;
    private int textPosition_;

    /**
     * Returns the alignment_.
     *
     * @return Returns the alignment_.
     */
    public int getAlignment() {
        return alignment_;
    }

    public Barcode getBarcode() {
        // The symbology is mapped from its JPOS constant.
        return new Barcode(data_, BarcodeType.forJposEnum(symbology_), null);
    }

    /**
     * Returns the data_.
     *
     * @return Returns the data_.
     */
    public String getData() {
        return data_;
    }

    /**
     * Returns the height_.
     *
     * @return Returns the height_.
     */
    public int getHeight() {
        return height_;
    }

    /**
     * Returns the prefix_.
     *
     * @return Returns the prefix_.
     */
    public String getPrefix() {
        return prefix_;
    }

    /**
     * Returns the symbology_.
     *
     * @return Returns the symbology_.
     */
    public int getSymbology() {
        return symbology_;
    }

    /**
     * Returns the textPosition_.
     *
     * @return Returns the textPosition_.
     */
    public int getTextPosition() {
        return textPosition_;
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
     * Sets the alignment_.
     *
     * @param alignment The alignment_ to set.
     */
    public void setAlignment(int alignment) {
        alignment_ = alignment;
    }

    /**
     * Sets the data_.
     *
     * @param data The data_ to set.
     */
    public void setData(String data) {
        data_ = data;
    }

    /**
     * Sets the height_.
     *
     * @param height The height_ to set.
     */
    public void setHeight(int height) {
        height_ = height;
    }

    /**
     * Sets the prefix_.
     *
     * @param argPrefix The prefix_ to set.
     */
    public void setPrefix(String argPrefix) {
        prefix_ = argPrefix;
    }

    /**
     * Sets the symbology_.
     *
     * @param symbology The symbology_ to set.
     */
    public void setSymbology(int symbology) {
        symbology_ = symbology;
    }

    /**
     * Sets the textPosition_.
     *
     * @param textPosition The textPosition_ to set.
     */
    public void setTextPosition(int textPosition) {
        textPosition_ = textPosition;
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

        // Zero-valued ints are left out; fromXml restores them as 0.
        addIntAttribute(attrs, "h", getHeight());
        addIntAttribute(attrs, "w", getWidth());
        addIntAttribute(attrs, "s", getSymbology());
        addIntAttribute(attrs, "a", getAlignment());
        addIntAttribute(attrs, "t", getTextPosition());
        addStringAttribute(attrs, "p", getPrefix());

        argW.writeValue(TAG, getData(), true, attrs);
    }
}
