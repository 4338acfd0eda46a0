package dtv.docbuilding;

/**
 * Lines of text.
 */
public interface ITextElement extends IDocElement {
}
