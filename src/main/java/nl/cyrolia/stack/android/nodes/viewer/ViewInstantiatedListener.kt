/*
 * Declares a callback that receives the NodeViewer whose view was just instantiated.
 */
package nl.cyrolia.stack.android.nodes.viewer

import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.NodeViewer

interface ViewInstantiatedListener {
    fun viewInstantiated(nodeViewer: NodeViewer)
}
