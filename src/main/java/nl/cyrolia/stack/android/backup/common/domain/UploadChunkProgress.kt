/*
 * Pairs a splitter chunk with its upload status; new chunks start as CREATED, which
 * UploadFileProgress scans for to pick the next upload.
 */
package nl.cyrolia.stack.android.backup.common.domain

import com.example.workmanagertest.upload.splitter.Chunk

data class UploadChunkProgress(
    val status: UploadFileStatus = UploadFileStatus.CREATED,
    val chunk: Chunk,
) {
    companion object {
        fun createNew(chunk: Chunk) = UploadChunkProgress(
            status = UploadFileStatus.CREATED,
            chunk = chunk,
        )
    }
}
