package dtv.docbuilding.xml;

/**
 * A piece of text of an XML document being built.
 */
public class DocXmlText {
}
