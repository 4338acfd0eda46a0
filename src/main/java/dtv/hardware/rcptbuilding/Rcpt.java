/*
 * Holds a printable receipt document and converts it to and from XML whose root tag is rcpt.
 * fromXml parses the XML and copies the root attributes onto a new instance through its setters.
 * It then turns each child element into a document element by tag name, except that targetinfo
 * children set the printer target info. The String constructor builds a receipt from raw text
 * using the current thread's element factory. writeXml emits the same root attributes that fromXml
 * reads, so those settings survive a write followed by a parse.
 */
package dtv.hardware.rcptbuilding;

import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.PrintablePosDocument;
import dtv.docbuilding.PrintableTextElement;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.util.config.ConfigUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Rcpt extends PrintablePosDocument implements IRcpt {

    private static final long serialVersionUID = -4681114375883776421L;
    private static final Logger logger_ = LogManager.getLogger(Rcpt.class);
    /**
     * Defaults to 1 for receipts built in code; fromXml overwrites it with the count attribute,
     * which becomes 0 when missing or unparseable.
     */
    private int printCount_ = 1;
    private String documentId_;
    private boolean priority_ = false;

    public static IRcpt fromXml(String argXml) throws IOException {
        // escape characters are not valid XML, so they are replaced by a marker
        String xml = argXml.replaceAll("\u001b", "%ESC%");
        // Newlines are removed outright rather than turned into spaces, so text split across lines
        // in the XML is joined without a gap; carriage returns are left in place.
        xml = xml.replaceAll("\n", "");

        Document doc = null;
        try {
            doc = DomUtils.parseXml(xml);
        } catch (Exception ex) {
            if (logger_.isDebugEnabled()) {
                logger_.debug("CAUGHT EXCEPTION with " + xml, ex);
            }
            // Any parse failure reaches callers only as an IOException whose cause is the original
            // exception; the full XML is logged only at debug level.
            IOException ioex = new IOException();
            ioex.initCause(ex);
            throw ioex;
        }

        Element root = doc.getDocumentElement();
        // Any other root tag is rejected before a Rcpt is created.
        if (!root.getNodeName().equals("rcpt")) {
            throw new IOException("unexpected root [" + root.getNodeName()
                    + "]");
        }

        Rcpt rcpt = new Rcpt();

        String id = getStringAttribute(root, "id");
        rcpt.setDocumentId(id);

        // A missing or non-numeric count yields 0, and setPrintCount throws
        // IllegalArgumentException for a negative value such as count="-2", which leaves fromXml
        // unwrapped.
        int count = getIntAttribute(root, "count");
        rcpt.setPrintCount(count);

        boolean priority = ConfigUtils.asBool(getStringAttribute(root, "priority"));
        rcpt.setPriority(priority);

        String locale = getStringAttribute(root, "locale");
        rcpt.setLocale(locale);

        boolean includefieldseparator = ConfigUtils.asBool(getStringAttribute(root, "includefieldseparator"));
        rcpt.setIncludeFieldSeparator(includefieldseparator);

        // Children are handled in document order, so the XML order becomes the element order of
        // the receipt.
        processRcptElements(rcpt, DomUtils.getChildElements(root), includefieldseparator);

        return rcpt;
    }

    /**
     * Returns 0 for an empty or absent attribute and also for one that fails to parse, so callers
     * cannot tell these cases apart; parse failures are also logged as errors.
     */
    private static int getIntAttribute(Element argEl, String argName) {
        String attribute = argEl.getAttribute(argName);
        if (!StringUtils.isEmpty(attribute)) {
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

    private static String getStringAttribute(Element argEl, String argName) {
        return argEl.getAttribute(argName);
    }

    /**
     * Chooses the element type by tag name; an unrecognised tag is logged and yields null, which
     * processRcptElements skips. Only text elements receive the includefieldseparator flag.
     */
    private static IDocElement makeElement(Element argXmlElement,
            boolean argIncludefieldseparator) {
        String name = argXmlElement.getNodeName();
        if ("picture".equals(name)) {
            return RcptPictureElement.fromXml(argXmlElement);
        } else if ("barcode".equals(name)) {
            return RcptBarcodeElement.fromXml(argXmlElement);
        } else if ("pagebreak".equals(name)) {
            return RcptPageBreakElement.fromXml(argXmlElement);
        } else if ("signature".equals(name)) {
            return RcptSignatureElement.fromXml(argXmlElement);
        } else if ("text".equals(name)) {
            return PrintableTextElement.fromXml(argXmlElement,
                    argIncludefieldseparator);
        }
        logger_.warn("unexpected element " + name);
        return null;
    }

    private static void processRcptElements(Rcpt argRcpt,
            Collection<Element> argElements, boolean argIncludefieldseparator) {

        for (Element xmlElement: argElements) {
            // targetinfo replaces the printer target info and is not appended as an element; if
            // several appear, the last one wins.
            if ("targetinfo".equals(xmlElement.getNodeName())) {
                argRcpt.setPrinterTargetInfo(DefaultPrinterTargetInfo.fromXml(xmlElement));
                continue; // import done
            }

            IDocElement rcptElement = makeElement(xmlElement,
                    argIncludefieldseparator);
            if (rcptElement != null) {
                argRcpt.appendElement(rcptElement);
            }
        }
    }

    /**
     * This constructor should only be used by XML constructor.
     */
    public Rcpt() {
        // because of XML constructor
    }

    /**
     * Builds a receipt from raw text: all lines become one text element, followed by the
     * factory's page-break elements.
     */
    public Rcpt(String argData, String argDocumentId) {
        super();

        // Line endings are normalised before splitting, so "A\r\nB\rC" becomes [A, B, C];
        // String.split drops trailing empty strings, so trailing line breaks add no empty lines.
        List<String> lines = Arrays.asList(StringUtils.unescape(argData).replaceAll("\r\n",
                "\n").replaceAll("\r",
                "\n").split("\n"));
        // The factory is per thread and may be a configured class, so the text and page-break
        // element types come from it.
        IDocElementFactory ef = RcptElementFactory.getInstance();
        appendElement(ef.makeTextElement(lines));
        for (IDocElement element: ef.getPageBreakElements()) {
            appendElement(element);
        }
        setDocumentId(argDocumentId);
    }

    @Override
    public void appendElement(IDocElement argElement) {
        // The element is still appended; the warning carries a stack trace to show where it came
        // from, because writeXml casts every element to IXmlExportable and cannot export one that
        // is not.
        if (!(argElement instanceof IXmlExportable)) {
            logger_.warn("element cannot be exported " + ObjectUtils.getClassNameFromObject(argElement),
                    new Throwable("STACK TRACE"));
        }
        super.appendElement(argElement);
    }

    @Override
    public String getDocumentId() {
        return documentId_;
    }

    @Override
    public int getPrintCount() {
        return printCount_;
    }

    @Override
    public boolean getPriority() {
        return priority_;
    }

    @Override
    public void setDocumentId(String argDocumentId) {
        documentId_ = argDocumentId;
    }

    @Override
    public void setPrintCount(int newValue) {
        // Zero is accepted; only negative counts are refused.
        if (newValue < 0) {
            throw new IllegalArgumentException("printCount must be non-negative");
        }
        printCount_ = newValue;
        logger_.debug("print count set to " + newValue);
    }

    @Override
    public void setPriority(boolean argPriority) {
        priority_ = argPriority;
    }

    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        List<XmlExportAttribute> l = new LinkedList<XmlExportAttribute>();

        // ID
        l.add(new XmlExportAttribute("id", documentId_));

        // COUNT
        l.add(new XmlExportAttribute("count", "" + printCount_));

        // LOCALE
        l.add(new XmlExportAttribute("locale", StringUtils.nonNull(getLocale())));

        // INCLUDE FIELD SEPARATOR
        l.add(new XmlExportAttribute("includefieldseparator",
                "" + isIncludeFieldSeparator()));

        // PRIORITY
        l.add(new XmlExportAttribute("priority", "" + priority_));

        // HEADER
        w.writeHeader("rcpt", l.toArray(new XmlExportAttribute[l.size()]));

        // TARGET-INFO contributions
        getPrinterTargetInfo().writeXml(w);

        // ELEMENTS
        for (Object obj: getElementList()) {
            IXmlExportable element = (IXmlExportable) obj;
            element.writeXml(w);
        }

        // FOOTER
        w.writeFooter("rcpt");
    }
}
