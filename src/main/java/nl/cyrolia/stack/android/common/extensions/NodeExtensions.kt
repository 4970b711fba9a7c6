package nl.cyrolia.stack.android.common.extensions

import nl.cyrolia.stack.android.backend.nodes.Node

/**
 * The path of the folder holding this node: its path up to the last slash, e.g. "/files/a/b.jpg"
 * gives "/files/a". A path without a slash gives an empty string.
 */
fun Node.containingFolder(): String {
    val nodePath = path ?: return ""
    val lastSlash = nodePath.lastIndexOf('/')
    return if (lastSlash >= 0) nodePath.substring(0, lastSlash) else ""
}
