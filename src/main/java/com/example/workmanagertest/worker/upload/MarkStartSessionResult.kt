package com.example.workmanagertest.worker.upload

import androidx.work.ListenableWorker

/**
 * Outcome of marking an upload session as started. Error holds the worker result for the caller to
 * return as is.
 */
sealed class MarkStartSessionResult {
    /**
     * Session successfully created
     */
    data class Session(val sessionId: String) : MarkStartSessionResult()

    /**
     * A session already exists.
     */
    object AlreadyExists : MarkStartSessionResult()

    /**
     * The session could not be started; carries the worker result to return.
     */
    data class Error(val result: ListenableWorker.Result) : MarkStartSessionResult()
}
