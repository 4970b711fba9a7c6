/*
 * Describes a change to one node and builds a minimal Node from it or from a NodeEvent, setting
 * only id, path and name.
 */
package nl.cyrolia.stack.android.backend.nodes.events

import nl.cyrolia.stack.android.backend.nodes.Node

data class NodeAction(val nodeId: Long, val action: NodeActionType, val path: String) {
    fun getNode(): Node {
        return getNode(this)
    }

    companion object {
        fun getNode(nodeAction: NodeAction): Node {
            return Node().apply {
                id = nodeAction.nodeId.toString()
                path = nodeAction.path
                // For "a/b/c.txt" the name is "c.txt"; a path with no slash is used whole.
                name = nodeAction.path.substringAfterLast("/")
            }
        }

        fun getNode(nodeEvent: NodeEvent): Node {
            return Node().apply {
                id = nodeEvent.newId.toString()
                path = nodeEvent.path
                name = nodeEvent.path.substringAfterLast("/")
            }
        }
    }
}
