/*
 * Posted sticky after a tag change: true after adding, false after deleting.
 */
package nl.cyrolia.stack.android.backend.nodes.tags

class NodeFavoritedEvent(
        val favorite: Boolean,
        val nodeId: String)
