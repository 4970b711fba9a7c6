/*
 * Holds the uploads screen state: a refresh flag and three upload progress lists, each empty by
 * default.
 */
package nl.cyrolia.stack.android.settings.viewmodel

import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress

data class UploadsViewState(
    val isRefreshing: Boolean = false,
    val manualUploads: List<UploadFileProgress> = emptyList(),
    val instantUploadUploads: List<UploadFileProgress> = emptyList(),
    val instantBackupUploads: List<UploadFileProgress> = emptyList(),
)
