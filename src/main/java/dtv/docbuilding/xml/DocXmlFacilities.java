package dtv.docbuilding.xml;

/**
 * The parsers and factories shared while building XML documents.
 */
public class DocXmlFacilities {
}
