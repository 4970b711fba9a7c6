/*
 * Merges a page of nodes fetched by ViewNodeActivity.loadMoreData into that activity's list, then
 * updates the adapter's page number and refreshes it.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.cyrolia.stack.android.backend.nodes.Node;

public class ViewNodeActivityPresenter {

    private final ViewNodeActivity viewNodeActivity;

    public ViewNodeActivityPresenter(ViewNodeActivity viewNodeActivity) {
        this.viewNodeActivity = viewNodeActivity;
    }

    public void renderPage(List<Node> nodes, int currentPage) {
        Map<String, Node> nodesMap = new HashMap<>(nodes.size());

        // Existing nodes whose ids reappear in the page are removed, then the whole page is
        // appended. For example, A,B,C plus C,D gives A,B,C,D, with C moved instead of duplicated.
        for (Node node : viewNodeActivity.getNodes()) {
            nodesMap.put(node.getId(), node);
        }

        List<Node> nodesToRemove = new ArrayList<>(nodes.size());

        for (Node node : nodes) {
            if (nodesMap.containsKey(node.getId())) {
                nodesToRemove.add(nodesMap.get(node.getId()));
            }
        }

        viewNodeActivity.getNodes().removeAll(nodesToRemove);

        viewNodeActivity.getNodes().addAll(nodes);
        viewNodeActivity.getAdapter().setCurrentPage(currentPage);
        viewNodeActivity.getAdapter().notifyDataSetChanged();
    }
}
