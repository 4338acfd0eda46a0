/*
 * Contract for creating DocXmlText from expressions, from prefixed literal names or from literal
 * values, after facilities are supplied.
 */
package dtv.docbuilding.xml;

import java.util.List;

public interface IDocXmlTextFactory {

  void initialize(DocXmlFacilities facilities);

  List<DocXmlText> createExpressionTexts(String expression);

  DocXmlText createLiteralName(String localName, String prefix);

  DocXmlText createLiteralValue(String value);
}
