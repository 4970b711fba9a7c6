package nl.cyrolia.stack.android.ui

/**
 * What a screen has to show: nothing yet, or the data.
 */
sealed class DataState<T> {

    class Empty<T> : DataState<T>()

    data class Success<T>(val data: T) : DataState<T>()

    /**
     * Transforms the data when there is some; Empty stays Empty.
     */
    fun <R> map(transform: (T) -> R): DataState<R> = when (this) {
        is Empty -> Empty()
        is Success -> Success(transform(data))
    }
}
