/*
 * Pairs one recent search string with the time it was added.
 */
package nl.cyrolia.stack.android.util.preferences

data class SearchTerm(
    val term: String,
    val addedMillis: Long
)
