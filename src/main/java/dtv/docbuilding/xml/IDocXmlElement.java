package dtv.docbuilding.xml;

/**
 * An element of an XML document being built.
 */
public interface IDocXmlElement {
}
