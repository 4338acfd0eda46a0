package dtv.docbuilding.trace;

/**
 * Records the structure of a document definition as a tree of nodes.
 */
public interface ITracer {

    /**
     * Opens a node under the current one.
     *
     * @return the id of the node, for {@link #endNode(String)}
     */
    String startNode(String argLabel);

    /**
     * Opens a node whose label is made unique by argId.
     */
    String startNode(String argLabel, int argId);

    /**
     * Closes that node (and any still open inside it).
     */
    void endNode(String argNodeId);
}
