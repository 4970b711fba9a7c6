/*
 * Backup progress state: defaults to zero progress, an empty label, no error and the default
 * cancel button.
 */
package nl.cyrolia.stack.android.settings.viewmodel

data class BackupStatusViewState(
    val progress: Float = 0.0f,
    val statusLabel: String = "",
    val errorLabel: String? = null,
    val buttonState: ButtonState = ButtonState()
)
