/*
 * A serializable list row that reports its view type and a node.
 */
package nl.cyrolia.stack.android.nodes.model;

import java.io.Serializable;

import nl.cyrolia.stack.android.backend.nodes.Node;

public interface NodeRowView extends Serializable {
    NodeViewType getViewType();
    Node getNode();
}
