/*
 * Carries a selected row, its position and the list it came from, for event subscribers. The list
 * reference is stored as given.
 */
package nl.cyrolia.stack.android.nodes.event;

import java.util.List;

import nl.cyrolia.stack.android.nodes.model.NodeRow;
import nl.cyrolia.stack.android.nodes.model.NodeRowView;

public class NodeSelectedEvent {

    private final NodeRowView node;
    private final int position;
    private final List<NodeRow> nodes;

    /**
     * position is expected to index the row inside nodes.
     */
    public NodeSelectedEvent(NodeRowView node, int position, List<NodeRow> nodes) {
        this.node = node;
        this.position = position;
        this.nodes = nodes;
    }

    public NodeRowView getNode() {
        return node;
    }

    public int getPosition() {
        return position;
    }

    public List<NodeRow> getNodes() {
        return nodes;
    }
}
