/*
 * Represents a barcode to print on a receipt, with its content, symbology, alignment, text
 * position, size and prefix all fixed at construction. fromXml reads these settings from a barcode
 * XML element. writeXml writes them back under the same attribute names, with alignment carried as
 * an integer code through forJposEnum and toJposEnum. The constructor substitutes defaults for
 * missing values, so parsed, factory-made and cloned instances all hold complete settings.
 */
package dtv.hardware.rcptbuilding;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.docbuilding.IBarcodeElement;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.trace.ITracer;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

public final class RcptBarcodeElement extends AbstractRcptElement implements
        IBarcodeElement, IXmlExportable {

    private static final Logger logger_ = LogManager.getLogger(RcptBarcodeElement.class);
    private static final long serialVersionUID = 9208106529620234126L;
    private final String content_;
    private final BarcodeType barcodeType_;
    private final AlignmentType alignment_;
    private final BarcodeTextType textPosition_;
    private final int width_;
    private final int height_;
    private final String prefix_;

    public static IDocElement fromXml(Element argXmlElement) {
        String typeString = argXmlElement.getAttribute("type");
        // type is passed to BarcodeType.forName as read; an absent attribute arrives as an empty
        // string.
        BarcodeType type = BarcodeType.forName(typeString);
        
        // Absent or unparseable width and height become 0, which the constructor turns into 150
        // and 50.
        int width  = getIntAttribute(argXmlElement, "width");
        int height = getIntAttribute(argXmlElement, "height");

        int alignmentInt = getIntAttribute(argXmlElement, "alignment");
        // Alignment is stored in XML as an integer code, matching toJposEnum used in writeXml.
        AlignmentType alignment = AlignmentType.forJposEnum(alignmentInt);

        String text = argXmlElement.getAttribute("text");
        BarcodeTextType barcodeTextPosition = BarcodeTextType.forName(text);

        // The barcode data is taken from the element's text value, not from an attribute.
        String content = DomUtils.getElementValue(argXmlElement);

        // An absent prefix arrives as an empty string.
        String prefixString = argXmlElement.getAttribute("prefix");

        return new RcptBarcodeElement(content,
                                      type,
                                      alignment,
                                      barcodeTextPosition,
                                      width,
                                      height,
                                      prefixString);
    }
    
    /**
     * Follows the same rule as the helper in Rcpt: empty, absent and unparseable values all give
     * 0, and parse failures are logged.
     */
    private static int getIntAttribute(Element argXmlElement, String argString) {
        String attribute = argXmlElement.getAttribute(argString);
        
        if(!StringUtils.isEmpty(attribute)) {
            try {
                return Integer.parseInt(attribute);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
                return 0;
            }
            
        } else {
            return 0;
        }
        
    }

    /**
     * Missing alignment, text position, width and height fall back to defaults.
     */
    public RcptBarcodeElement(String argContent,
            BarcodeType argBarcodeType,
            AlignmentType argAlignment,
            BarcodeTextType argTextPosition,
            int argWidth,
            int argHeight,
            String argPrefix) {
        content_ = argContent;
        barcodeType_ = argBarcodeType;
        alignment_ = (argAlignment == null) ? AlignmentType.CENTER : argAlignment;
        textPosition_ = (argTextPosition == null) ? BarcodeTextType.BELOW : argTextPosition;
        // Only exactly 0 triggers a default: a width of 0 becomes 150, while a negative width such
        // as -5 is kept as given.
        width_ = (argWidth == 0) ? 150 : argWidth;
        height_ = (argHeight == 0) ? 50 : argHeight;
        // A null prefix is stored as an empty string, so getPrefix does not return null.
        prefix_ = StringUtils.nonNull(argPrefix);
    }

    @Override
    public Object clone() {
        // The fields already hold defaulted values, so the copy has identical settings and no
        // default changes anything.
        return new RcptBarcodeElement(content_,
                barcodeType_,
                alignment_,
                textPosition_,
                width_,
                height_,
                prefix_);
    }

    @Override
    public AlignmentType getAlignment() {
        return alignment_;
    }

    @Override
    public BarcodeType getBarcodeType() {
        return barcodeType_;
    }

    @Override
    public String getContent() {
        return content_;
    }

    @Override
    public int getHeight() {
        return height_;
    }

    @Override
    public String getPrefix() {
        return prefix_;
    }

    @Override
    public BarcodeTextType getTextPosition() {
        return textPosition_;
    }

    @Override
    public int getWidth() {
        return width_;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DefaultBarcodeElement( argContent='");
        sb.append(content_);
        sb.append("';barcodetype='");
        sb.append(barcodeType_);
        sb.append("';argAlignment='");
        sb.append(alignment_);
        sb.append("';textposition='");
        sb.append(textPosition_);
        sb.append("';argWwidth='");
        sb.append(width_);
        sb.append("';argHeight='");
        sb.append(height_);
        sb.append("';argPrefix='");
        sb.append(prefix_);
        sb.append("'");
        return sb.toString();
    }

    @Override
    public void trace(ITracer argTracer) {
        argTracer.startNode("BARCODE", hashCode());
    }

    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        // Attribute names match those fromXml reads, so export and import round-trip these
        // settings.
        List<XmlExportAttribute> l = new LinkedList<XmlExportAttribute>();
        l.add(new XmlExportAttribute("type", barcodeType_.getName()));
        l.add(new XmlExportAttribute("width", "" + width_));
        l.add(new XmlExportAttribute("height", "" + height_));
        l.add(new XmlExportAttribute("alignment", "" + alignment_.toJposEnum()));
        l.add(new XmlExportAttribute("text", textPosition_.getName()));
        l.add(new XmlExportAttribute("prefix", "" + prefix_));
        w.writeHeader("barcode", l.toArray(new XmlExportAttribute[l.size()]));
        // Content is written as the element value, where fromXml reads it back with
        // getElementValue.
        w.writeValue(content_, true);
        w.writeFooter("barcode");
    }
}
