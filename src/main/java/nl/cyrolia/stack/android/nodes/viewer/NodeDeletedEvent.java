/*
 * An event naming the node that was deleted, for subscribers that react to that removal.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import nl.cyrolia.stack.android.backend.nodes.Node;

public final class NodeDeletedEvent {

    private final Node node;

    public NodeDeletedEvent(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
