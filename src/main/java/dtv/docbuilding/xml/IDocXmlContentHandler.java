package dtv.docbuilding.xml;

/**
 * Receives what an instruction parser produces.
 */
public interface IDocXmlContentHandler {
}
