/*
 * Holds a serializable snapshot of the node list view: the browse stack, the sorting and layout
 * map state, and the list type. NodesView builds it in getState and reads it back in setState.
 * getNodeMap turns the stored rows into an id lookup used for restoring selection flags.
 */
package nl.cyrolia.stack.android.common.views;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.nodes.Type;
import nl.cyrolia.stack.android.nodes.model.NodeRowView;
import nl.cyrolia.stack.android.util.preferences.MapState;

public class NodesViewState implements Serializable {

    public static final String TAG = "nl.cyrolia.stack.NodesViewState";

    private static final long serialVersionUID = -1397282604110753742L;

    private final List<NodeRowView> nodes;
    private final NodesViewBrowseState stack;
    private final MapState mapState;
    private final Type type;

    public NodesViewState(final NodesViewBrowseState browseStateEntries, final List<NodeRowView> nodes, final MapState mapState, final Type type) {
        this.stack = browseStateEntries;
        // The rows argument is not stored, and the field is always set to an empty list.
        this.nodes = Collections.emptyList();
        this.mapState = mapState;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public NodesViewBrowseState getStack() {
        return stack;
    }

    public List<NodeRowView> getNodes() {
        // Never returns null, so callers can iterate without checking.
        return (nodes == null) ? Collections.emptyList() : nodes;
    }

    public MapState getMapState(final Type type) {
        // Looks up the map state for the given type within the stored state.
        return mapState.getMapState(type);
    }

    public Map<String, Node> getNodeMap() {
        final List<NodeRowView> nodes = getNodes();
        // Maps each stored row's node by id. For duplicate ids, the later row overwrites the
        // earlier one.
        final Map<String, Node> ret = new HashMap<>(nodes.size());

        for (NodeRowView node : nodes) {
            ret.put(node.getNode().getId(), node.getNode());
        }
        return ret;
    }

    @Override
    public String toString() {
        return "NodesViewState{" +
                // Skip nodes as the content is not needed
                ", mapState=" + mapState +
                ", type=" + type +
                '}';
    }
}
