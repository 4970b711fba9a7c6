/*
 * Carries a folder and its offline node metadata; getOldestModifiedDate gives the earliest created
 * value, or the current time when the list is empty.
 */
package nl.cyrolia.stack.android.nodes.event

import java.util.Date
import nl.cyrolia.stack.android.offline.OfflineNodeMetaData

class CheckOfflineNodesForUpdatesEvent(val folder: String, val metaData: List<OfflineNodeMetaData>) {

    fun getOldestModifiedDate(): Long {
        val data = metaData.minByOrNull {
            it.created
        }

        return data?.created ?: Date().time
    }
}
