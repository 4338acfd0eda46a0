package dtv.util.xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import dtv.util.XmlUtils;

/**
 * DOM helpers: parsing, child elements, element text and writing a document out.
 */
public final class DomUtils {

    /** Options of a parse; none are defined, the parse is always plain and non-validating. */
    public enum ParseOption {
    }

    /**
     * Static helpers only; there are no instances.
     */
    private DomUtils() {
    }

    /** Parses the XML text. */
    public static Document parseXml(String argXml, ParseOption... argOptions)
            throws IOException, ParserConfigurationException, SAXException {
        // The string is read as characters, so an encoding named in its XML declaration does not
        // change how it is decoded.
        return parseXml(new InputSource(new StringReader(argXml)), argOptions);
    }

    /**
     * ParseOption has no constants, so argOptions is always empty and no overload reads it.
     */
    public static Document parseXml(File argFile, ParseOption... argOptions)
            throws IOException, ParserConfigurationException, SAXException {
        return XmlUtils.newDocumentBuilder().parse(argFile);
    }

    public static Document parseXml(InputSource argSource, ParseOption... argOptions)
            throws IOException, ParserConfigurationException, SAXException {
        return XmlUtils.newDocumentBuilder().parse(argSource);
    }

    /** The attributes of the element. */
    public static Collection<Attr> getAttributes(Element argElement) {
        // NamedNodeMap has no defined order, so the list need not follow document order. Every
        // item of an element's attribute map is an Attr, so the cast holds.
        NamedNodeMap map = argElement.getAttributes();
        List<Attr> attrs = new ArrayList<>(map.getLength());
        for (int i = 0; i < map.getLength(); i++) {
            attrs.add((Attr) map.item(i));
        }
        return attrs;
    }

    /** The first child element with that name, or null. */
    public static Element getChildElement(Element argElement, String argName) {
        // Matches the node name including any prefix, so "p:name" does not match "name". A null
        // name throws once a child is compared, but an element without child elements returns
        // null.
        for (Element e : getChildElements(argElement)) {
            if (argName.equals(e.getNodeName())) {
                return e;
            }
        }
        return null;
    }

    /** The text of the first child element with that name, or null if there is no such child. */
    public static String getChildElementValue(Element argElement, String argName) {
        Element e = getChildElement(argElement, argName);
        // A present but empty child gives "", a missing one gives null.
        return (e == null) ? null : getElementValue(e);
    }

    /** The element's direct child elements in document order. */
    public static Collection<Element> getChildElements(Element argElement) {
        List<Element> list = new ArrayList<>();
        for (Node n = argElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Direct children only: text, comments and grandchildren are skipped.
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The element's own text (its direct text and CDATA children joined); "" if it has none. */
    public static String getElementValue(Element argElement) {
        StringBuilder sb = new StringBuilder();
        // Only direct text counts: for <a>x<b>y</b>z</a> the value is "xz".
        for (Node n = argElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString();
    }

    /** Writes the document as UTF-8 XML, indented if asked, and flushes the writer. */
    public static void transform(Document argDocument, Writer argWriter, boolean argIndent)
            throws TransformerException {
        // Transformer objects are not thread-safe, and this one is never shared across calls.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // With a Writer target this only sets the declaration; the writer's own charset decides
        // the bytes.
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        if (argIndent) {
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indentation width for the JDK's built-in transformer, which reads this extension
            // key.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        }
        t.transform(new DOMSource(argDocument), new StreamResult(argWriter));
        // Flushing keeps output from sitting in the writer's buffer; an IOException is wrapped to
        // keep the declared exception type.
        try {
            argWriter.flush();
        }
        catch (IOException ex) {
            throw new TransformerException(ex);
        }
    }
}
