/*
 * Picks the follow-up upload work to enqueue after a worker reports its NextAction, based on the
 * upload kind. The chosen request goes to WorkScheduler along with the shared WorkManager and the
 * preferences for that kind. Any combination of kind and action that is not listed falls into an
 * empty branch, so nothing is scheduled.
 */
package nl.cyrolia.stack.android.workmanager.workers.upload

import androidx.work.WorkManager
import nl.cyrolia.stack.android.backup.common.domain.UploadKind
import nl.cyrolia.stack.android.util.preferences.BackupPreferences
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences
import nl.cyrolia.stack.android.workmanager.WorkScheduler
import nl.cyrolia.stack.android.workmanager.workers.content.NextAction

class NextWorkScheduler(
    private val workScheduler: WorkScheduler,
    private val workManager: WorkManager,
    private val instantUploadWorkerPreferences: InstantUploadWorkerPreferences,
    private val backupPreferences: BackupPreferences
) {
    fun scheduleNextWorker(nextAction: NextAction, uploadKind: UploadKind) {
        // Any upload kind not listed here schedules nothing.
        when (uploadKind) {
            UploadKind.INSTANT_UPLOAD -> {
                when (nextAction) {
                    // Instant uploads are requeued even when nothing is left, using the standard
                    // instantUploadInitialDelay.
                    NextAction.NOTHING ->
                        workScheduler.scheduleInstantUploadWorker(
                            workManager,
                            instantUploadWorkerPreferences,
                            WorkScheduler.instantUploadInitialDelay
                        )
                    // This differs from the NOTHING case only by passing null instead of
                    // instantUploadInitialDelay.
                    NextAction.MORE_TO_UPLOAD -> {
                        workScheduler.scheduleInstantUploadWorker(
                            workManager,
                            instantUploadWorkerPreferences,
                            null
                        )
                    }
                    else -> { /* No-Op */
                    }
                }
            }
            // Instant backups and manual uploads enqueue another run only on MORE_TO_UPLOAD, so
            // any other action ends the chain of work.
            UploadKind.INSTANT_BACKUP -> {
                when (nextAction) {
                    NextAction.MORE_TO_UPLOAD ->
                        workScheduler.scheduleBackupAndUploadWorkerRequest(
                            workManager, backupPreferences
                        )
                    else -> { /* No-Op */
                    }
                }
            }
            UploadKind.MANUAL -> {
                when (nextAction) {
                    NextAction.MORE_TO_UPLOAD ->
                        workScheduler.scheduleManualUploadWorker(workManager)
                    else -> { /* No-Op */
                    }
                }
            }
            else -> { /* No-Op */
            }
        }
    }
}
