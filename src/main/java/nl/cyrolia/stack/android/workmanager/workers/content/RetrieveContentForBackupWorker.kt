/*
 * Finds the next image at the stored backup offset and records a new upload entry with its chunk
 * plan. It then outputs the upload id, kind, next action and backup parent folder for the next
 * step. WorkManager passes that Data as input to the RealUploadWorker chained after this worker in
 * scheduleBackupAndUploadWorkerRequest. When no image is found it still succeeds, so that step
 * runs and sees NOTHING.
 */
package nl.cyrolia.stack.android.workmanager.workers.content

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.example.workmanagertest.upload.splitter.FileSplitter
import java.util.UUID
import nl.cyrolia.stack.android.backup.CreateBackupFolder
import nl.cyrolia.stack.android.backup.common.domain.UploadChunkProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress
import nl.cyrolia.stack.android.backup.common.domain.UploadKind
import nl.cyrolia.stack.android.backup.content.BackupAndInstantUploadMediaRepository
import nl.cyrolia.stack.android.util.database.UploadStatusRepository
import nl.cyrolia.stack.android.util.datetime.TimeProvider
import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import timber.log.Timber

/**
 * idProvider defaults to a random UUID string. Passing another lambda fixes the id an upload gets.
 */
class RetrieveContentForBackupWorker(
    private val context: Context,
    private val workerParams: WorkerParameters,
    private val backupAndInstantUploadMediaRepository: BackupAndInstantUploadMediaRepository,
    private val uploadStatusRepository: UploadStatusRepository,
    private val backupPreferences: BackupPreferences,
    private val timeProvider: TimeProvider,
    private val fileSplitter: FileSplitter,
    private val createBackupFolder: CreateBackupFolder,
    private val idProvider: () -> String = { UUID.randomUUID().toString() },
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val queryOffset = backupPreferences.queryBackupOffset
        val itemToBackup = backupAndInstantUploadMediaRepository.queryContentResolverWithOffset(
            context,
            queryOffset,
            setOf(BackupAndInstantUploadMediaRepository.ItemType.IMAGES),
        )
        Timber.d("itemToBackup: %s", itemToBackup)

        // Returns success rather than failure so that the chained upload still runs. uploadId is
        // the Int -1 here, but a String in the other branch.
        if (itemToBackup == null) {
            val outputData = workDataOf(
                "uploadId" to -1,
                "uploadKind" to UploadKind.INSTANT_BACKUP.code,
                "nextAction" to NextAction.NOTHING.code,
            )

            return Result.success(outputData)
        }

        // The file size and name produce a list of triplets. Each triplet becomes a fresh
        // UploadChunkProgress stored inside the upload entry.
        val chunkTriplets = fileSplitter.splitInChunks(itemToBackup.size, itemToBackup.name)
        val uploadChunkProgress = chunkTriplets.map { triplet ->
            UploadChunkProgress.createNew(triplet)
        }
        // Generated once and used both for the stored record and in the output, which ties the two
        // together.
        val uploadId = idProvider()
        uploadStatusRepository.insertUploadFileProgress(
            UploadFileProgress.createNew(
                uploadId,
                itemToBackup.size,
                itemToBackup.name,
                uploadChunkProgress,
                itemToBackup.uri.toString(),
                timeProvider.getNow(),
                itemToBackup.creationTimestamp,
                UploadKind.INSTANT_BACKUP,
            ),
        )
        Timber.d("Upload id: %s", uploadId)

        // Runs after the insert. If it throws, the worker fails, the chained upload does not run,
        // and nothing here removes the inserted record.
        val uploadParentPath = createBackupFolder.retrieveOrCreateBackupFolderParentId()
        val outputData = workDataOf(
            "uploadId" to uploadId,
            "nextAction" to NextAction.MORE_TO_UPLOAD.code,
            "uploadKind" to UploadKind.INSTANT_BACKUP.code,
            "uploadParentId" to uploadParentPath
        )

        return Result.success(outputData)
    }
}
