package dtv.docbuilding.xml;

/**
 * Describes one piece of an expression: literal text or a value to evaluate.
 */
public class DocXmlTextDescriptor {
}
