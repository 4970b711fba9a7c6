/*
 * Holds the paging and sorting parameters of a node list request, serializable so it can be passed
 * in an intent or bundle.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import java.io.Serializable;

public class NodeRequestParams implements Serializable {

    private static final long serialVersionUID = 8196921514057853248L;
    /**
     * Index of the page already loaded; the pager adapter asks for currentPage + 1 when it needs
     * more.
     */
    private final int currentPage;
    private final String parentId;
    /**
     * Sort key, applied in reverse order when reverse is true.
     */
    private final String orderBy;
    private final boolean reverse;
    /**
     * Total node count known for this parent, kept together with the paging state.
     */
    private final long totalNumberOfNodes;

    public NodeRequestParams(int currentPage, String parentId, String orderBy, boolean reverse, long totalNumberOfNodes) {
        this.currentPage = currentPage;
        this.parentId = parentId;
        this.orderBy = orderBy;
        this.reverse = reverse;
        this.totalNumberOfNodes = totalNumberOfNodes;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getParentId() {
        return parentId;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public boolean isReverse() {
        return reverse;
    }

    public long getTotalNumberOfNodes() {
        return totalNumberOfNodes;
    }
}
