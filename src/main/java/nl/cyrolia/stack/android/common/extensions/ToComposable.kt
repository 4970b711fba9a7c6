package nl.cyrolia.stack.android.common.extensions

import androidx.compose.runtime.Composable
import nl.cyrolia.stack.android.ui.DataState

/**
 * Shows [content] for the data of a successful state; an empty state shows nothing.
 */
@Composable
fun <T> DataState<T>.ToComposable(content: @Composable (T) -> Unit) {
    if (this is DataState.Success) {
        content(data)
    }
}
