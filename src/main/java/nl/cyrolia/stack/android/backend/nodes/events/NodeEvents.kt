/*
 * Turns node events into at most one delete or update action per offline entry. For each entry,
 * getActions picks the latest matching event that is newer than the entry and maps it by its kind.
 * Null events give an empty list.
 */
package nl.cyrolia.stack.android.backend.nodes.events

import nl.cyrolia.stack.android.offline.OfflineNodeMetaData

data class NodeEvents(
    var events: List<NodeEvent>?,
) {
    fun getActions(metaData: List<OfflineNodeMetaData>): List<NodeAction> = events?.let {
        metaData.mapNotNull { nodeMetaData ->
            val offlinePath = nodeMetaData.offlinePath
            // An event matches when its path occurs within the offline path, ending at a path
            // separator or at the end, and it is newer than the entry's creation.
            val filteredEvents = it.filter { event ->
                containsPath(offlinePath, event.path) && event.time > nodeMetaData.created
            }.let {
                // When times tie, the first such event in list order is kept.
                it.maxByOrNull { nodeEvent -> nodeEvent.time }
            }.let { lastChangeByDateTime ->
                when {
                    lastChangeByDateTime == null -> null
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
            // Entries without a matching delete or update event yield null, and mapNotNull drops
            // them, so the result can be shorter than metaData.
            filteredEvents
        }
    } ?: emptyList()

    private fun containsPath(offlinePath: String, path: String): Boolean {
        var index = offlinePath.indexOf(path)
        while (index >= 0) {
            val end = index + path.length
            // In "/a/bc/d", path "/a/b" fails at 'c', while "/a/bc" matches at the following '/'.
            // A path ending in '/' is accepted wherever it occurs.
            if (end == offlinePath.length || offlinePath[end] == '/' || path.endsWith("/")) return true
            // Searching again from one past the last hit also finds overlapping occurrences.
            index = offlinePath.indexOf(path, index + 1)
        }
        return false
    }
}
