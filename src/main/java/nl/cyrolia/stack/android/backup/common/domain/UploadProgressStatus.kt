/*
 * Counts total and finished chunks to report one file's upload progress.
 */
package nl.cyrolia.stack.android.backup.common.domain

data class UploadProgressStatus(
    val totalChunks: Int,
    val completedChunks: Int
)
