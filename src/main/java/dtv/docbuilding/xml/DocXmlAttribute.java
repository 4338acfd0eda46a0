package dtv.docbuilding.xml;

/**
 * An attribute of an XML element being built.
 */
public class DocXmlAttribute {
}
