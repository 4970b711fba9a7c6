/*
 * Tracks one file's chunked upload as an immutable value, where every change returns a copy whose
 * derived properties are recomputed from the chunk list. Chunk statuses drive isFinished,
 * isFailed, the next chunk and the progress counts. The file-level status is changed separately by
 * setFailed and setSuccess.
 */
package nl.cyrolia.stack.android.backup.common.domain

data class UploadFileProgress(
    val id: String,
    val chunks: List<UploadChunkProgress>,
    val totalSize: Long,
    val name: String,
    val status: UploadFileStatus = UploadFileStatus.CREATED,
    val details: String? = null,
    val sessionId: String? = null,
    val uri: String,
    val created: Long,
    val _fileCreationTimestamp: Long?,
    private val _uploadKind: UploadKind?, // private to force rerouting through getter
) {
    /**
     * Also true for an empty chunk list, since all holds vacuously.
     */
    val isFinished: Boolean = chunks.all { it.status == UploadFileStatus.FINISHED }

    /**
     * Picks by list order, so a CREATED chunk re-added by update comes after the others.
     */
    val nextChunkToUpload: UploadChunkProgress? = chunks.firstOrNull {it.status == UploadFileStatus.CREATED}

    fun setFailed() = this.copy(status = UploadFileStatus.FAILED)
    fun setSuccess() = this.copy(status = UploadFileStatus.FINISHED)

    /**
     * For example, three chunks with one FINISHED give totalChunks 3 and completedChunks 1.
     */
    val uploadProgressStatus = UploadProgressStatus(
        totalChunks = chunks.size,
        completedChunks = chunks.count { it.status == UploadFileStatus.FINISHED }
    )

    /**
     * Replaces any chunk with the same part number and appends the new one, so list order stops
     * following part order.
     */
    fun update(uploadChunkProgress: UploadChunkProgress): UploadFileProgress {
        val chunks = this.chunks.toMutableList()
        chunks.removeAll {
            it.chunk.part == uploadChunkProgress.chunk.part
        }

        chunks.add(uploadChunkProgress)
        return this.copy(chunks = chunks)
    }

    val isFailed = chunks.any { it.status == UploadFileStatus.FAILED }

    fun getUploadKind(): UploadKind = _uploadKind ?: UploadKind.INSTANT_BACKUP

    fun getFileCreationTimestamp(): Long = _fileCreationTimestamp ?: created

    companion object {
        fun createNew(
            id: String,
            size: Long,
            name: String,
            uploadChunkInfo: List<UploadChunkProgress>,
            orgPath: String,
            created: Long = System.currentTimeMillis(),
            lastModificationTimestamp: Long,
            uploadKind: UploadKind,
        ) = UploadFileProgress(
            id = id,
            chunks = uploadChunkInfo,
            totalSize = size,
            name = name,
            uri = orgPath,
            created = created,
            _fileCreationTimestamp = lastModificationTimestamp,
            _uploadKind = uploadKind
        )
    }
}
