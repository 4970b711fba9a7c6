/*
 * Holds the shared keys for the data the upload workers pass to one another.
 */
package nl.cyrolia.stack.android.workmanager.workers.content

object WorkerParams {
    const val UPLOAD_ID = "uploadId"
    const val NEXT_ACTION = "nextAction"
    const val UPLOAD_KIND = "uploadKind"
    const val UPLOAD_PARENT_ID = "uploadParentId"
    const val ERROR_CODE = "errorCode"
    const val ERROR_MESSAGE = "errorMessage"
}
