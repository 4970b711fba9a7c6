/*
 * Maps a download failure reason to an error message string; the `when` has no `else`, so adding a
 * new reason constant stops this from compiling until it is handled here.
 */
package nl.cyrolia.stack.android.downloads

import nl.cyrolia.stack.android.downloads.DownloadStatusObservable.DownloadFailedReasonMessage
import nl.cyrolia.stack.android.downloads.DownloadStatusObservable.DownloadFailedReasonMessage.*

object DownloadStatusHelper {
    fun createDownloadStatusErrorMessage(message: DownloadFailedReasonMessage, reason: Int): String {
        return when (message) {
            // Only UNKNOWN builds its text from the raw reason code (reason 404 gives "HTTP Error
            // occurred with status code 404"); every other case ignores reason.
            UNKNOWN -> "HTTP Error occurred with status code $reason"
            INSUFFICIENT_SPACE -> message.internalMessage
            SERVER_ERROR -> message.internalMessage
            FILE_EXISTS -> message.internalMessage
            DEVICE_NOT_FOUND -> message.internalMessage
            CANNOT_RESUME -> message.internalMessage
            ERROR_UNSUPPORTED_FILE -> message.internalMessage
        }
    }
}
