/*
 * One page of a node listing, with totals and sizes, serialized whole into the disk cache.
 * Accessors treat a null list as empty, and the helpers count or pick nodes by their dir flag.
 */
package nl.cyrolia.stack.android.backend.nodes;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import nl.cyrolia.stack.android.common.functional.FArrayList;
import nl.cyrolia.stack.android.common.guava.Optional;

public class Nodes implements Serializable {

    /**
     * Kept fixed so cached pages keep deserializing after compatible changes.
     */
    private static final long serialVersionUID = -2140842413612467535L;

    private List<Node> nodes;
    private long total;
    private long searchTotal;
    private long totalSize;
    private long searchSize;

    public List<Node> getNodes() {
        // Never null; the empty list is immutable, so callers must not add to it.
        return nodes != null ? nodes : Collections.emptyList();
    }

    /**
     * Absent when the page holds only directories or nothing at all.
     */
    public Optional<Node> getFirstNonDirNode() {
        return new FArrayList<>(getNodes())
                .filter(n -> !n.isDir()).first();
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

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setSearchTotal(long searchTotal) {
        this.searchTotal = searchTotal;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setSearchSize(long searchSize) {
        this.searchSize = searchSize;
    }

    /**
     * Counts by filtering a fresh copy; dirs and files together equal the list size.
     */
    public int getNumberOfDirs() {
        if (nodes == null)
            return 0;
        return new FArrayList<>(nodes).filter(Node::isDir).size();
    }

    public int getNumberOfFiles() {
        if (nodes == null)
            return 0;
        return new FArrayList<>(nodes).filter(node -> !node.isDir()).size();
    }
}
