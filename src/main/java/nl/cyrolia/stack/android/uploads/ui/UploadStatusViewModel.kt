/*
 * Loads upload lists for the status screen into a state flow. Creating the view model starts a
 * refresh immediately. Each refresh flags loading, waits half a second, then replaces the whole
 * state with fresh lists for the manual, instant-upload and instant-backup kinds. The factory
 * exists so that the repository can reach the constructor.
 */
package nl.cyrolia.stack.android.uploads.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import nl.cyrolia.stack.android.backup.common.domain.UploadKind
import nl.cyrolia.stack.android.settings.viewmodel.UploadsViewState
import nl.cyrolia.stack.android.util.database.UploadStatusRepository

class UploadStatusViewModel(
    private val uploadStatusRepository: UploadStatusRepository,
) : ViewModel() {
    /**
     * Ignores modelClass and always returns UploadStatusViewModel; the unchecked cast only makes
     * this fit the generic signature.
     */
    class Factory(private val uploadStatusRepository: UploadStatusRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return UploadStatusViewModel(uploadStatusRepository = uploadStatusRepository) as T
        }
    }

    private val _uploadsViewState: MutableStateFlow<UploadsViewState> = MutableStateFlow(
        value = UploadsViewState(),
    )
    val uploadsViewState = _uploadsViewState

    init {
        refresh()
    }

    fun refresh() {
        // Each call launches its own coroutine, so overlapping refreshes each set the flag and
        // each write a final state, and the last one to finish wins.
        viewModelScope.launch {
            _uploadsViewState.update {
                // copy keeps the lists already shown, so old results stay visible while loading.
                it.copy(isRefreshing = true)
            }

            // Keep the loading state for a short moment before showing the results.
            delay(500.milliseconds)

            // Builds a new state instead of copying, so any other UploadsViewState field goes back
            // to its default.
            _uploadsViewState.update {
                UploadsViewState(
                    isRefreshing = false,
                    manualUploads = uploadStatusRepository.retrieveUploads(
                        kind = UploadKind.MANUAL,
                    ),
                    instantUploadUploads = uploadStatusRepository.retrieveUploads(
                        kind = UploadKind.INSTANT_UPLOAD,
                    ),
                    instantBackupUploads = uploadStatusRepository.retrieveUploads(
                        kind = UploadKind.INSTANT_BACKUP,
                    ),
                )
            }
        }
    }
}
