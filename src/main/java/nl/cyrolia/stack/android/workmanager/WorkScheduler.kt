/*
 * Builds WorkManager chains in which a content-retrieval worker runs first and a RealUploadWorker
 * runs after it, for manual upload, instant upload and backup. Each chain is enqueued as unique
 * work under a WorkerTags name with REPLACE, so scheduling the same kind again cancels the queued
 * or running chain of that kind and starts a new one. Preferences decide whether the upload step
 * needs an unmetered network, and the backup upload also gets exponential backoff. The same unique
 * names are used to query the instant-upload chain's state and to cancel the backup and instant
 * chains.
 */
package nl.cyrolia.stack.android.workmanager

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.workmanagertest.worker.upload.RealUploadWorker
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.suspendCancellableCoroutine
import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.workmanager.WorkerTags.TAG_BACKUP_WORKER
import nl.cyrolia.stack.android.workmanager.WorkerTags.TAG_INSTANT_UPLOAD_WORKER
import nl.cyrolia.stack.android.workmanager.WorkerTags.TAG_MANUAL_UPLOAD_WORKER
import nl.cyrolia.stack.android.workmanager.workers.content.RetrieveContentForBackupWorker
import nl.cyrolia.stack.android.workmanager.workers.content.RetrieveContentForIntantUploadWorker
import nl.cyrolia.stack.android.workmanager.workers.content.RetrieveContentForManualUploadWorker

class WorkScheduler {

    companion object {
        /**
         * If this value is passed as initialDelay to scheduleInstantUploadWorker, it becomes
         * setInitialDelay(10, SECONDS).
         */
        val instantUploadInitialDelay: Duration = 10.toDuration(DurationUnit.SECONDS)

        /**
         * UNMETERED lets work run on any unmetered connection, not only Wi-Fi.
         */
        private val WIFI_ONLY = NetworkType.UNMETERED

        /**
         * Built once and shared by the instant and backup upload steps. It is only ever set on the
         * upload request, never on retrieval.
         */
        private val wifiOnlyContraints =
            Constraints.Builder()
                .setRequiredNetworkType(WIFI_ONLY)
                .build()
    }

    /**
     * Adds no constraints or delay, so the manual chain can start as soon as WorkManager runs it.
     */
    fun scheduleManualUploadWorker(workManager: WorkManager) {
        val startRetrieval =
            OneTimeWorkRequestBuilder<RetrieveContentForManualUploadWorker>()
                .build()

        val upload = OneTimeWorkRequestBuilder<RealUploadWorker>()

        // Its own unique name, so a manual upload and the instant upload chain don't replace each
        // other.
        workManager.beginUniqueWork(
            TAG_MANUAL_UPLOAD_WORKER,
            ExistingWorkPolicy.REPLACE,
            startRetrieval,
        ).then(upload.build())
            .enqueue()
    }

    fun scheduleInstantUploadWorker(
        workManager: WorkManager,
        instantUploadWorkerPreferences: InstantUploadWorkerPreferences,
        initialDelay: Duration?,
    ) {
        val startRetrieval =
            OneTimeWorkRequestBuilder<RetrieveContentForIntantUploadWorker>()
                .apply {
                    // Delay start only when an initial delay is given
                    if (initialDelay != null) {
                        // inWholeSeconds truncates, so 1.9 s waits 1 s and 500 ms gives a 0-second
                        // delay.
                        setInitialDelay(initialDelay.inWholeSeconds, TimeUnit.SECONDS)
                    }
                }
                .build()

        val upload = OneTimeWorkRequestBuilder<RealUploadWorker>()
        // Builder setters change the builder itself, so the returned value need not be kept.
        // Retrieval still runs on any network.
        if (instantUploadWorkerPreferences.useWifiForInstantUpload()) {
            upload
                .setConstraints(wifiOnlyContraints)
        }

        // Because of REPLACE, each new call restarts the initial delay. For example, calls 5 s
        // apart with a 10 s delay keep pushing the start back.
        workManager.beginUniqueWork(
            TAG_INSTANT_UPLOAD_WORKER,
            ExistingWorkPolicy.REPLACE,
            startRetrieval,
        ).then(upload.build())
            .enqueue()
    }

    suspend fun isInstantUploadWorkerActive(workManager: WorkManager): Boolean {
        // Counts only WorkInfo under the tag that is still enqueued, blocked or running; finished
        // work that WorkManager still keeps is ignored.
        return getInstantUploadWorkInfo(workManager).any { !it.state.isFinished }
    }

    suspend fun getInstantUploadWorkInfo(workManager: WorkManager): List<WorkInfo> {
        // getWorkInfosForUniqueWork returns a future, and get() waits for it on the calling
        // thread. Its list, or its exception, then resumes the coroutine. The list is empty if no
        // chain is stored under the name, which makes isInstantUploadWorkerActive return false.
        return suspendCancellableCoroutine { cont ->
            try {
                val retrieveWorkerInfos = workManager.getWorkInfosForUniqueWork(TAG_INSTANT_UPLOAD_WORKER)
                val workerInfos = retrieveWorkerInfos.get()
                // Skips resuming when the coroutine has already been cancelled.
                if (cont.isActive) {
                    cont.resume(workerInfos)
                }
            } catch (e: Exception) {
                if (cont.isActive) {
                    cont.resumeWithException(e)
                }
            }
        }
    }

    fun scheduleBackupAndUploadWorkerRequest(
        workManager: WorkManager,
        backupPreferences: BackupPreferences,
    ) {
        // Besides the unique name, the retrieval request carries the same string as a tag, so it
        // can also be found by tag.
        val startRetrieval = OneTimeWorkRequestBuilder<RetrieveContentForBackupWorker>()
            .addTag(TAG_BACKUP_WORKER)
            .build()

        val upload =
            OneTimeWorkRequestBuilder<RealUploadWorker>()
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
        if (backupPreferences.useWifiForBackup) {
            upload.setConstraints(wifiOnlyContraints)
        }

        workManager.beginUniqueWork(
            TAG_BACKUP_WORKER,
            ExistingWorkPolicy.REPLACE,
            startRetrieval,
        ).then(upload.build())
            .enqueue()
    }

    fun cancelBackupWorker(workManager: WorkManager) {
        // Cancels every unfinished request in the chain, so a pending upload stops along with
        // retrieval.
        workManager.cancelUniqueWork(TAG_BACKUP_WORKER)
    }

    fun cancelInstantUploadWorker(workManager: WorkManager) {
        workManager.cancelUniqueWork(TAG_INSTANT_UPLOAD_WORKER)
    }
}
