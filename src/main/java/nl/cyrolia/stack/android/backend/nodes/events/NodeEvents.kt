package nl.cyrolia.stack.android.backend.nodes.events

import nl.cyrolia.stack.android.offline.OfflineNodeMetaData

data class NodeEvents(
    var events: List<NodeEvent>?,
) {
    /**
     * Gives at most one action per metadata entry. Null events give an empty list.
     */
    fun getActions(metaData: List<OfflineNodeMetaData>): List<NodeAction> = events?.let {
        metaData.mapNotNull { nodeMetaData ->
            val offlinePath = nodeMetaData.offlinePath
            // An event matches when its path occurs within the offline path and it is newer than
            // the entry's creation.
            val filteredEvents = it.filter { event ->
                offlinePath.contains(event.path) && event.time > nodeMetaData.created
            }.let {
                // Only the latest matching event counts. On equal times the first wins.
                it.maxByOrNull { nodeEvent -> nodeEvent.time }
            }.let { lastChangeByDateTime ->
                when {
                    lastChangeByDateTime == null -> null
                    // Delete is checked before update. Other event kinds give no action.
                    lastChangeByDateTime.isDeleteEvent() ->
                        NodeAction(
                            lastChangeByDateTime.newId,
                            NodeActionType.DELETE,
                            lastChangeByDateTime.path
                        )
                    lastChangeByDateTime.isUpdateEvent() ->
                        NodeAction(
                            lastChangeByDateTime.newId,
                            NodeActionType.UPDATE,
                            lastChangeByDateTime.path
                        )
                    else -> null
                }
            }
            filteredEvents
        }
    } ?: emptyList()
}
