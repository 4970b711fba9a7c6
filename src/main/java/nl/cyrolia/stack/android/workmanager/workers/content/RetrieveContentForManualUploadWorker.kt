/*
 * Runs the manual-upload step, taking the oldest entry from the manual upload queue kept by the
 * status repository. It splits the entry's size into chunk records and inserts a progress record
 * under the entry's id, unless one already exists. It returns the id, the MANUAL kind, the entry's
 * parent id and MORE_TO_UPLOAD for the next worker, or id -1 with NOTHING when the queue is empty.
 * Unlike the instant-upload step, both the id and the target folder come from the queue entry
 * itself.
 */
package nl.cyrolia.stack.android.workmanager.workers.content

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.example.workmanagertest.upload.splitter.FileSplitter
import nl.cyrolia.stack.android.backup.common.domain.UploadChunkProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadKind
import nl.cyrolia.stack.android.util.database.UploadStatusRepository
import nl.cyrolia.stack.android.util.datetime.TimeProvider
import nl.cyrolia.stack.android.workmanager.workers.content.WorkerParams.NEXT_ACTION
import nl.cyrolia.stack.android.workmanager.workers.content.WorkerParams.UPLOAD_ID
import nl.cyrolia.stack.android.workmanager.workers.content.WorkerParams.UPLOAD_KIND
import nl.cyrolia.stack.android.workmanager.workers.content.WorkerParams.UPLOAD_PARENT_ID
import timber.log.Timber

class RetrieveContentForManualUploadWorker(
    private val context: Context,
    private val workerParams: WorkerParameters,
    private val uploadStatusRepository: UploadStatusRepository,
    private val timeProvider: TimeProvider,
    private val fileSplitter: FileSplitter,
) : CoroutineWorker(
    context,
    workerParams,
) {
    override suspend fun doWork(): Result {
        val itemToBackup = uploadStatusRepository.getOldestManualUploadQueue()

        if (itemToBackup == null) {
            return Result.success(
                workDataOf(
                    UPLOAD_ID to -1,
                    UPLOAD_KIND to UploadKind.MANUAL.code,
                    NEXT_ACTION to NextAction.NOTHING.code,
                ),
            )
        }

        // The chunk list is built before the existence check, but it is only stored when a new
        // record is inserted.
        val uploadChunkProgress = fileSplitter.splitInChunks(itemToBackup.sizeInBytes, itemToBackup.name).map {
            UploadChunkProgress.createNew(it)
        }
        val uploadId = itemToBackup.id

        // An existing record is left untouched, so a rerun for the same queue entry keeps its
        // earlier chunk progress instead of starting over.
        if (uploadStatusRepository.doesUploadFileProgressExists(uploadId).not()) {
            uploadStatusRepository.insertUploadFileProgress(
                UploadFileProgress.createNew(
                    id = uploadId,
                    size = itemToBackup.sizeInBytes,
                    name = itemToBackup.name,
                    uploadChunkInfo = uploadChunkProgress,
                    orgPath = itemToBackup.uri,
                    created = timeProvider.getNow(),
                    lastModificationTimestamp = itemToBackup.created,
                    uploadKind = UploadKind.MANUAL,
                ),
            )
        }
        Timber.d("Manual Upload id: %s", uploadId)
        // The parent id is taken straight from the queue entry; no folder is looked up or created
        // here.
        return Result.success(
            workDataOf(
                UPLOAD_ID to uploadId,
                NEXT_ACTION to NextAction.MORE_TO_UPLOAD.code,
                UPLOAD_KIND to UploadKind.MANUAL.code,
                UPLOAD_PARENT_ID to itemToBackup.parentId,
            ),
        )
    }
}
