package dtv.docbuilding.xml;

/**
 * A namespace declaration of an XML element being built.
 */
public class DocXmlNamespace {
}
