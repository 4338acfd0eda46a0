package dtv.docbuilding;

/**
 * A document being built.
 */
public interface IPosDocument {

    /**
     * Adds at the end. A document may instead merge text into its last element.
     */
    void appendElement(IDocElement argElement);
}
