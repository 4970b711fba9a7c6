/*
 * Serializable snapshot that the activity keeps in its bundle: the node list, the shown index, the
 * last requested page, and the total shown in the title.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import java.io.Serializable;
import java.util.List;

import nl.cyrolia.stack.android.backend.nodes.Node;

public final class ViewNodeActivityState implements Serializable {
    private static final long serialVersionUID = -6310500659894867330L;
    List<Node> nodes;
    int position;
    int currentPage;
    /**
     * A long count. The activity lowers it by one on each delete.
     */
    long totalNumberOfNodes;

    public ViewNodeActivityState(List<Node> nodes, int position, int currentPage, long totalNumberOfNodes) {
        this.nodes = nodes;
        this.position = position;
        this.currentPage = currentPage;
        this.totalNumberOfNodes = totalNumberOfNodes;
    }
}
