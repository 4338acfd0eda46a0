package dtv.util.xmlexport;

import java.io.IOException;

/**
 * Something that writes itself as XML.
 */
public interface IXmlExportable {

    /**
     * Implementations write their own elements through the writer; I/O errors propagate.
     */
    void writeXml(XmlExportWriter argWriter) throws IOException;
}
