/*
 * Contract for converting an XML string into a DocXmlRootElement.
 */
package dtv.docbuilding.xml;

public interface IDocXmlStringParser {

  DocXmlRootElement convertXml(String xml);
}
