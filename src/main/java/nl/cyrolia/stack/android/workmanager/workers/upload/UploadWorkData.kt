/*
 * Groups an upload's id, parent id, file progress, device token and base URL into one value.
 */
package nl.cyrolia.stack.android.workmanager.workers.upload

import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress

data class UploadWorkData(
    val uploadId: String,
    val parentId: String,
    val uploadProgress: UploadFileProgress,
    val deviceToken: String,
    val baseUrl: String
)
