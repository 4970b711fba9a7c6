/*
 * Pairs a worker Result with a flag telling whether user action is required.
 */
package nl.cyrolia.stack.android.workmanager.workers.upload

import androidx.work.ListenableWorker

data class UploadAllChunksResult(
    val result: ListenableWorker.Result,
    val userActionRequired: Boolean
)
