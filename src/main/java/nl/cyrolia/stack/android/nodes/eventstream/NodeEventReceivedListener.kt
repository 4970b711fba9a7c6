/*
 * Callback for the node events that NodeStreamSubscriber passes on after parsing.
 */
package nl.cyrolia.stack.android.nodes.eventstream

import nl.cyrolia.stack.android.backend.nodes.events.NodeEvent

interface NodeEventReceivedListener {

    fun onNodeEventReceived(event: NodeEvent)
}
