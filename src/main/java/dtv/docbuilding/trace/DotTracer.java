/*
 * Writes Graphviz dot text while nodes are opened. open_ is a stack of the ids still open, so each
 * new node gets an edge from the node on top. Ids n0, n1, … count up per tracer, and toString
 * closes the graph.
 */
package dtv.docbuilding.trace;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes the traced tree as a Graphviz dot graph.
 */
public class DotTracer implements ITracer {

    private final StringBuilder sb_ = new StringBuilder("digraph doc {\n  node [shape=box];\n");
    private final Deque<String> open_ = new ArrayDeque<>();
    private int count_;

    @Override
    public String startNode(String argLabel) {
        String id = "n" + (count_++);
        // Quotes are escaped so a label stays one dot string: a"b becomes a\"b.
        sb_.append("  ").append(id).append(" [label=\"").append(argLabel.replace("\"", "\\\"")).append("\"];\n");
        if (!open_.isEmpty()) {
            sb_.append("  ").append(open_.peek()).append(" -> ").append(id).append(";\n");
        }
        open_.push(id);
        return id;
    }

    @Override
    public String startNode(String argLabel, int argId) {
        // The id is appended in hex, e.g. 255 gives " #ff".
        return startNode(argLabel + " #" + Integer.toHexString(argId));
    }

    @Override
    public void endNode(String argNodeId) {
        // An unknown or already closed id is ignored. Otherwise the stack is popped through it:
        // with n2, n1, n0 open, closing n1 pops n2 and n1.
        if (open_.contains(argNodeId)) {
            while (!argNodeId.equals(open_.pop())) {
                // close nodes left open inside it
            }
        }
    }

    @Override
    public String toString() {
        return sb_ + "}\n";
    }
}
