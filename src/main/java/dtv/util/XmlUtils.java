package dtv.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML parser set-up shared by the XML helpers.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /** A namespace-aware, non-validating document builder. */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        // A new factory per call, so no factory is shared between threads.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Elements then carry their namespace URI and local name; validation stays at the factory
        // default, off.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder();
    }
}
