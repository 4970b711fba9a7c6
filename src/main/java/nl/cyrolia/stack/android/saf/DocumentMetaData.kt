package nl.cyrolia.stack.android.saf

import android.database.MatrixCursor
import android.provider.DocumentsContract.Document

/**
 * One document the provider lists: the node's path is its document id, and the node id is kept
 * for downloads and child listings.
 */
data class DocumentMetaData(
    val documentId: String,
    val mimeType: String,
    val displayName: String,
    /**
     * in seconds, UTC, as the node gives it
     */
    val lastModified: Long,
    val flags: Int,
    val size: Long,
    val nodeId: String
) {

    /**
     * Fills a cursor row; columns outside the cursor's projection are skipped by the row itself.
     */
    fun addToRow(row: MatrixCursor.RowBuilder) {
        row.add(Document.COLUMN_DOCUMENT_ID, documentId)
        row.add(Document.COLUMN_MIME_TYPE, mimeType)
        row.add(Document.COLUMN_DISPLAY_NAME, displayName)
        row.add(Document.COLUMN_LAST_MODIFIED, lastModified * 1000)
        row.add(Document.COLUMN_FLAGS, flags)
        row.add(Document.COLUMN_SIZE, size)
    }
}
