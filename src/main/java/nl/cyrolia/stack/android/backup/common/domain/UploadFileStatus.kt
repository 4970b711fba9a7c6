package nl.cyrolia.stack.android.backup.common.domain

/**
 * Status of a specific file/chunk in a request/reply
 */
enum class UploadFileStatus(val code: String) {
    SUCCESS(code = "SUCCESS"),
    FAILED(code = "FAILED"),
    IN_PROGRESS(code = "IN_PROGRESS"),
    CREATED(code = "CREATED"), // Not submitted, yet
    FINISHED(code = "FINISHED"), // Submitted, reply received
    UNKNOWN(code = "UNKNOWN");

    companion object {
        /**
         * Matches case-insensitively, so "finished" gives FINISHED. Any unrecognised code yields
         * UNKNOWN instead of throwing.
         */
        fun fromCode(code: String): UploadFileStatus {
            return values().firstOrNull { it.code.equals(code, true) } ?: UNKNOWN
        }
    }
}
