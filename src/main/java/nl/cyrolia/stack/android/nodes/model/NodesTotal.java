/*
 * Immutable holder for node counts and sizes, both overall and for the current search.
 */
package nl.cyrolia.stack.android.nodes.model;

public class NodesTotal {

    /**
     * Overall count of nodes, next to searchTotal for the filtered result.
     */
    private long total;
    private long searchTotal;
    /**
     * Overall size, next to searchSize for the filtered result; the units are left to the caller.
     */
    private long totalSize;
    private long searchSize;

    public NodesTotal(long total, long searchTotal, long totalSize, long searchSize) {
        this.total = total;
        this.searchTotal = searchTotal;
        this.totalSize = totalSize;
        this.searchSize = searchSize;
    }

    public long getTotal() {
        return total;
    }

    public long getSearchTotal() {
        return searchTotal;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getSearchSize() {
        return searchSize;
    }
}
