/*
 * Holds enabled and complete flags, both false by default, plus nested progress state.
 */
package nl.cyrolia.stack.android.settings.viewmodel

data class PictureBackupStatus(
    val enabled: Boolean = false,
    val complete: Boolean = false,
    val progress: BackupStatusViewState = BackupStatusViewState()
)
