/*
 * Names used as unique-work names, and for backup also as a tag.
 */
package nl.cyrolia.stack.android.workmanager

object WorkerTags {
    const val TAG_BACKUP_WORKER = "backup"
    const val TAG_INSTANT_UPLOAD_WORKER = "instantUpload"
    const val TAG_MANUAL_UPLOAD_WORKER = "manualUpload"
}
