/*
 * Contract for turning an expression into text: evaluated against a value and formatted, or
 * described as text descriptors.
 */
package dtv.docbuilding.xml;

import dtv.docbuilding.IDocElementFactory;
import dtv.i18n.formatter.output.IOutputFormatter;

import java.util.List;

public interface IDocXmlExpressionator {

  String evaluateAndFormat(String expression, Object value, IOutputFormatter outputFormatter, IDocElementFactory elementFactory, String defaultValue);

  List<DocXmlTextDescriptor> describe(String expression);
}
