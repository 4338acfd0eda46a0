package dtv.hardware.fiscal.elements;

import dtv.docbuilding.IDocElement;
import dtv.docbuilding.PrintableTextElement;
import dtv.hardware.fiscal.ReceiptSectionType;
import dtv.hardware.rcptbuilding.RcptBarcodeElement;
import dtv.hardware.rcptbuilding.RcptPageBreakElement;
import dtv.hardware.rcptbuilding.RcptPictureElement;
import dtv.hardware.rcptbuilding.RcptSignatureElement;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Fiscal command carrying a document element for a receipt section.
 */
public class FiscalDocElementCommand implements IXmlExportable, Serializable {

    private static final long serialVersionUID = -8253998440771240600L;
    private final IDocElement element_;
    private final ReceiptSectionType recSecType_;

    /**
     * Creates a new instance based on the contents of <code>argXmlElement</code>.
     *
     * @param argXmlElement An XML element
     * @return Instance based on <code>argXmlElement</code> if successful; otherwise
     * <code>null</code>.
     */
    public static FiscalDocElementCommand fromXml(Element argXmlElement) {
        // Sec Type is required
        ReceiptSectionType recsectype = Enum.valueOf(ReceiptSectionType.class, argXmlElement
                .getAttribute("recsectype"));

        // Only the first child element with a known name is used; later children are ignored.
        for (Element e : DomUtils.getChildElements(argXmlElement)) {
            IDocElement element = null;
            String name = e.getNodeName();
            if ("picture".equals(name)) {
                element = RcptPictureElement.fromXml(e);
            } else if ("barcode".equals(name)) {
                element = RcptBarcodeElement.fromXml(e);
            } else if ("pagebreak".equals(name)) {
                element = RcptPageBreakElement.fromXml(e);
            } else if ("signature".equals(name)) {
                element = RcptSignatureElement.fromXml(e);
            } else if ("text".equals(name)) {
                element = PrintableTextElement.fromXml(e, false);
            }

            if (element != null) {
                return new FiscalDocElementCommand(element, recsectype);
            }
        }

        // Nothing to do
        return null;
    }

    /**
     * Instantiates a class with specified values
     *
     * @param argElement A doc element
     * @param argRecSecType A receipt section type
     */
    public FiscalDocElementCommand(IDocElement argElement,
            ReceiptSectionType argRecSecType) {
        element_ = argElement;
        recSecType_ = argRecSecType;
    }

    /**
     * Returns a reference to the element.
     *
     * @return Stored document element
     */
    public IDocElement getElement() {
        return element_;
    }

    /**
     * Returns the receipt section type contained in this instance.
     *
     * @return Stored receipt section type
     */
    public ReceiptSectionType getRecSecType() {
        return recSecType_;
    }

    /**
     * Writes XML to the specified write object <code>w</code>, if the element is exportable.
     *
     * @param w XML writing device
     * @throws IOException If an I/O error occurs
     */
    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        // A non-exportable element writes nothing at all, not even the wrapper, so such a command
        // does not survive a round trip through XML.
        if (element_ instanceof IXmlExportable) {
            List<XmlExportAttribute> l = new LinkedList<>();
            l.add(new XmlExportAttribute("recsectype", recSecType_.name()));

            w.writeHeader("fiscaldocelementcommand",
                    l.toArray(new XmlExportAttribute[l.size()]));
            ((IXmlExportable) element_).writeXml(w);
            w.writeFooter("fiscaldocelementcommand");
        }
    }
}
