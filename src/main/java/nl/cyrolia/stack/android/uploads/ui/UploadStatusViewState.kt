/*
 * Display values for one upload row; every field has a default.
 */
package nl.cyrolia.stack.android.uploads.ui

data class UploadStatusViewState(
    val progress: Float = 50f,
    val statusLabel: String = "",
    val errorLabel: String? = null,
    val modified: String = "",
    val fileName: String = "",
)
