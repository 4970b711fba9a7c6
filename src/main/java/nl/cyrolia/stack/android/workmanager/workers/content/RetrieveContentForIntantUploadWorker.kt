/*
 * Runs one step of the instant-upload chain, working out which media types to look for from the
 * preference switches. It then asks the media repository for the next item after the stored
 * timestamp and id. For a found item, it splits its size into chunk records, saves a fresh
 * progress record under the item's uri, and gets or creates the target folder for the item's media
 * type. The upload id, kind, folder id and a next-action code go out as output data for the
 * following worker. With no item it still succeeds, returning id -1 and the NOTHING action instead
 * of failing.
 */
package nl.cyrolia.stack.android.workmanager.workers.content

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.example.workmanagertest.upload.splitter.FileSplitter
import java.util.UUID
import nl.cyrolia.stack.android.backup.common.domain.UploadChunkProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadKind
import nl.cyrolia.stack.android.backup.content.BackupAndInstantUploadMediaRepository
import nl.cyrolia.stack.android.instantupload.CreateInstantUploadFolder
import nl.cyrolia.stack.android.util.database.UploadStatusRepository
import nl.cyrolia.stack.android.util.datetime.TimeProvider
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.workmanager.workers.content.WorkerParams.NEXT_ACTION
import nl.cyrolia.stack.android.workmanager.workers.content.WorkerParams.UPLOAD_ID
import nl.cyrolia.stack.android.workmanager.workers.content.WorkerParams.UPLOAD_KIND
import nl.cyrolia.stack.android.workmanager.workers.content.WorkerParams.UPLOAD_PARENT_ID
import timber.log.Timber

/**
 * Picks the next image or video taken after the last uploaded one, records its upload progress
 * under the item's uri, and hands that id on to the next worker.
 */
class RetrieveContentForIntantUploadWorker(
    private val context: Context,
    private val workerParams: WorkerParameters,
    private val backupAndInstantUploadMediaRepository: BackupAndInstantUploadMediaRepository,
    private val uploadStatusRepository: UploadStatusRepository,
    private val instantUploadWorkerPreferences: InstantUploadWorkerPreferences,
    private val timeProvider: TimeProvider,
    private val fileSplitter: FileSplitter,
    private val createInstantUploadFolder: CreateInstantUploadFolder,
    private val idProvider: () -> String = { UUID.randomUUID().toString() },
) : CoroutineWorker(
    context,
    workerParams,
) {
    override suspend fun doWork(): Result {
        // The set is empty when both image and video upload are off; what the query returns for an
        // empty set is up to the repository.
        val typesToRetrieve = getItemTypesForInstantUpload()
        // This worker only reads the timestamp and id; it never advances them.
        val lastUploadTimestamp = instantUploadWorkerPreferences.lastUploadedTimestamp

        // The query gets the context, the last timestamp and id, and the wanted types; a null
        // result means there is nothing new to upload.
        val itemToBackup = backupAndInstantUploadMediaRepository.queryContentResvolerWithTimestamp(
            context,
            lastUploadTimestamp,
            instantUploadWorkerPreferences.lastUploadedId,
            typesToRetrieve,
        )
        Timber.d("itemToBackup: %s", itemToBackup)

        // An empty result is a success, not a failure: the -1 id and NOTHING code carry the
        // signal, and no folder id is put in the output.
        if (itemToBackup == null) {
            return Result.success(
                workDataOf(
                    UPLOAD_ID to -1,
                    UPLOAD_KIND to UploadKind.INSTANT_UPLOAD.code,
                    NEXT_ACTION to NextAction.NOTHING.code,
                ),
            )
        }

        // One UploadChunkProgress is made for each piece that splitInChunks returns for the item's
        // size and name; together they form the record's chunk list.
        val uploadChunkProgress = fileSplitter.splitInChunks(itemToBackup.size, itemToBackup.name).map {
            UploadChunkProgress.createNew(it)
        }
        // The item's uri is its id, so a rerun for the same item writes over its record instead of
        // adding one. The record starts afresh, as the upload then starts a new session.
        val uploadId = itemToBackup.uri.toString()
        val uploadFileProgress = UploadFileProgress.createNew(
            id = uploadId,
            size = itemToBackup.size,
            name = itemToBackup.name,
            uploadChunkInfo = uploadChunkProgress,
            orgPath = itemToBackup.uri.toString(),
            created = timeProvider.getNow(),
            lastModificationTimestamp = itemToBackup.creationTimestamp,
            uploadKind = UploadKind.INSTANT_UPLOAD,
        )
        // The existence check only picks between update and insert; both write the same record
        // built above, so each uri keeps a single row.
        if (uploadStatusRepository.doesUploadFileProgressExists(uploadId)) {
            uploadStatusRepository.updateUploadFileProgress(uploadFileProgress)
        } else {
            uploadStatusRepository.insertUploadFileProgress(uploadFileProgress)
        }
        Timber.d("Upload id: %s", uploadId)
        // The folder is looked up or created only after the record is saved, chosen by the item's
        // media type, and its id is sent on as UPLOAD_PARENT_ID.
        val uploadParentId = createInstantUploadFolder.retrieveOrCreateInstantUploadFolder(itemToBackup.mediaType)
        return Result.success(
            workDataOf(
                UPLOAD_ID to uploadId,
                NEXT_ACTION to NextAction.MORE_TO_UPLOAD.code,
                UPLOAD_KIND to UploadKind.INSTANT_UPLOAD.code,
                UPLOAD_PARENT_ID to uploadParentId,
            ),
        )
    }

    // Maps the two preference switches to query types: images on and videos off gives {IMAGES},
    // both on gives {IMAGES, VIDEOS}, both off gives an empty set.
    private fun getItemTypesForInstantUpload(): Set<BackupAndInstantUploadMediaRepository.ItemType> {
        val typesToRetrieve = mutableSetOf<BackupAndInstantUploadMediaRepository.ItemType>()
        if (instantUploadWorkerPreferences.isImageUploadEnabled) {
            typesToRetrieve += BackupAndInstantUploadMediaRepository.ItemType.IMAGES
        }

        if (instantUploadWorkerPreferences.isVideoUploadEnabled) {
            typesToRetrieve += BackupAndInstantUploadMediaRepository.ItemType.VIDEOS
        }
        return typesToRetrieve
    }
}
