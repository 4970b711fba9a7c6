/*
 * Names the upload origin. fromCode matches case-insensitively and maps null or unrecognised codes
 * to INSTANT_BACKUP, so "manual" gives MANUAL.
 */
package nl.cyrolia.stack.android.backup.common.domain

enum class UploadKind(val code: String) {
    INSTANT_UPLOAD(code = "INSTANT_UPLOAD"),
    INSTANT_BACKUP(code = "INSTANT_BACKUP"),
    MANUAL(code = "MANUAL");

    companion object {
        fun fromCode(code: String?): UploadKind {
            return values().firstOrNull { it.code.equals(code, true) } ?: INSTANT_BACKUP
        }
    }
}
