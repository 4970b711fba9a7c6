/*
 * Supplies a selection handler for a node. create ignores its context and node and always returns
 * a new InAppSelectionHandler, while canHandleInApp tests a node's type against a fixed set of six
 * types.
 */
package nl.cyrolia.stack.android.nodes.views.selection;

import android.content.Context;

import java.util.EnumSet;

import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.NodeType;

public class NodeSelectionHandlerFactory {

	private static final EnumSet<NodeType> SUPPORTED_TYPES = EnumSet.of(NodeType.IMAGE, NodeType.TEXT_FILE, NodeType.MOVIE, NodeType.PDF, NodeType.SOUND, NodeType.DIR);

	public static NodeSelectionHandler create(Context context, Node node) {
		return new InAppSelectionHandler();
	}

	private static boolean canHandleInApp(Node node) {
		return SUPPORTED_TYPES.contains(node.getNodeType());
	}
}
