/*
 * A list footer row holding an item count. Its view type is FOOTER and it has no real node.
 */
package nl.cyrolia.stack.android.nodes.model;

import nl.cyrolia.stack.android.backend.nodes.Node;

public class Footer implements NodeRowView {

    private static final long serialVersionUID = -206481157049383795L;
    private final long numberOfItems;

    public Footer(long numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    @Override
    public NodeViewType getViewType() {
        return NodeViewType.FOOTER;
    }

    @Override
    public Node getNode() {
        // Returns a fresh empty Node on every call, never null, so two calls give different
        // instances.
        return new Node();
    }

    public long getNumberOfItems() {
        return numberOfItems;
    }
}
