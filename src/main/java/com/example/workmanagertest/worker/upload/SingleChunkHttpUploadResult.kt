/*
 * Describes the outcome of sending one chunk over HTTP: success, a failure that may be retried, or
 * a problem the user must resolve.
 */
package com.example.workmanagertest.worker.upload

sealed class SingleChunkHttpUploadResult {
    object Success : SingleChunkHttpUploadResult()

    data class Failure(
        val retry: Boolean,
        val message: String,
        val errorCode: Int?,
        val error: Throwable? = null
    ) :
        SingleChunkHttpUploadResult()

    /**
     * User action is required to fix this problem.
     */
    data class UserActionRequired(
        val reason: String,
    ) : SingleChunkHttpUploadResult()
}
