package dtv.docbuilding.xml;

/**
 * Marker type for elements handled by the parser callback.
 */
public interface IDocXmlSimpleElement {

  // Instructions to output document components.
}
