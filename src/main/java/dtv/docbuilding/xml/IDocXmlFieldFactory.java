/*
 * Contract for building document builder fields for XML literal text, element open, close and text
 * parts, attributes and namespace declarations; initialize receives the shared facilities.
 */
package dtv.docbuilding.xml;

import dtv.docbuilding.IDocBuilderField;

public interface IDocXmlFieldFactory {

  void initialize(DocXmlFacilities facilities);

  IDocBuilderField createLiteralField(String contents);

  IDocBuilderField createElementOpenField(IDocXmlElement element, boolean b);

  IDocBuilderField createElementCloseField(IDocXmlElement element, boolean b);

  IDocBuilderField createElementTextField(IDocXmlElement element, boolean b);

  IDocBuilderField createAttributeField(DocXmlAttribute attribute);

  IDocBuilderField createNamespaceDeclarationField(DocXmlNamespace namespace);
}
