/*
 * Contract for objects that expose a DocXmlFacilities instance.
 */
package dtv.docbuilding.xml;

public interface IDocXmlHasFacilities {

  DocXmlFacilities getFacilities();
}
