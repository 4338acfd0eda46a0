package dtv.docbuilding.xml;

/**
 * The root element of an XML document being built.
 */
public class DocXmlRootElement implements IDocXmlElement {
}
