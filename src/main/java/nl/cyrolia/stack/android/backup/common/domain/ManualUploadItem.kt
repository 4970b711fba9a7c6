/*
 * Holds one manually chosen file's location, name, size, parent and creation time.
 */
package nl.cyrolia.stack.android.backup.common.domain

data class ManualUploadItem(
    val id: String,
    val uri: String,
    val name: String,
    val sizeInBytes: Long,
    val parentId: String,
    val created: Long,
)
