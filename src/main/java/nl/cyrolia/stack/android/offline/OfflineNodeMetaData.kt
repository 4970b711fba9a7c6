/*
 * Describes one file in offline storage. The companion lists the regular files in the folder that
 * holds a given node under the offline root and builds one record per file with its name,
 * modification time and path.
 */
package nl.cyrolia.stack.android.offline

import android.content.Context
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.common.extensions.containingFolder
import java.io.File

data class OfflineNodeMetaData(
        val nodeName: String,
        /**
         * in seconds, UTC
         */
        val created: Long,
        val offlinePath: String) {

    companion object {

        fun retrieveMetaDataForOfflineNodes(
                context: Context,
                nodeFromCurrentFolder: Node,
                offlineStoragePath: String): List<OfflineNodeMetaData> {

            // The offline root and the node's containing folder are joined with '/'.
            val pathToCurrentFolder = "$offlineStoragePath/${nodeFromCurrentFolder.containingFolder()}"
            val filesInFolder = File(pathToCurrentFolder).listFiles()

            // listFiles returns null when the path is not a readable directory, which gives an
            // empty list; subdirectories are skipped.
            return if (filesInFolder != null) {
                filesInFolder.filter { f -> f.isFile }.map { createMetaData(it) }
            } else {
                emptyList()
            }
        }

        private fun createMetaData(file: File): OfflineNodeMetaData {
            // Milliseconds are divided down to whole seconds, so 1500 ms becomes 1.
            return OfflineNodeMetaData(file.name, file.lastModified() / 1000, file.path)
        }
    }
}
