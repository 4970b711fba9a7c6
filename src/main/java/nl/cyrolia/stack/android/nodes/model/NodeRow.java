/*
 * Wraps one backend node as a list row whose view type is NODE and whose node is the wrapped one.
 */
package nl.cyrolia.stack.android.nodes.model;

import nl.cyrolia.stack.android.backend.nodes.Node;

public class NodeRow implements NodeRowView {

    private static final long serialVersionUID = 7688508400084571235L;
    private final Node node;

    public NodeRow(Node node) {
        this.node = node;
    }

    @Override
    public NodeViewType getViewType() {
        return NodeViewType.NODE;
    }

    @Override
    public Node getNode() {
        return node;
    }
}
