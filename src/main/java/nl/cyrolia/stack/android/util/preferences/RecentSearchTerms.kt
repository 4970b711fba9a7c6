package nl.cyrolia.stack.android.util.preferences

import nl.cyrolia.stack.android.util.datetime.RealtimeProvider
import nl.cyrolia.stack.android.util.datetime.TimeProvider

data class RecentSearchTerms(
    val terms: List<SearchTerm> = emptyList()
) {
    /**
     * Transient, so Gson leaves it out of the stored JSON.
     */
    @Transient
    var timeProvider: TimeProvider = RealtimeProvider()

    fun addTerm(term: String): RecentSearchTerms {
        val filteredTerms = terms.toMutableList()
        // Remove previous terms if the term contained more chars and had the same start.
        filteredTerms.removeAll { previos ->
            term.startsWith(previos.term) && term.length >= previos.term.length
        }

        // Only add the term if no stored term starts with it
        val existing = filteredTerms.firstOrNull {
            // With "cat" stored, adding "ca" adds nothing.
            it.term.startsWith(term)
        }

        if (existing == null) {
            filteredTerms.add(SearchTerm(term, timeProvider.getNow()))
        }
        // Above ten terms, only the ten newest by addedMillis are kept. Otherwise insertion order
        // stays. The receiver is never modified.
        val termsToShow = filteredTerms.size - MAX_RECENT_TERMS

        return if (termsToShow > 0) {
            this.copy(terms = filteredTerms.sortedByDescending { it.addedMillis }.subList(0, MAX_RECENT_TERMS))
        } else {
            this.copy(terms = filteredTerms.toList())
        }
    }

    companion object {
        private const val MAX_RECENT_TERMS = 10
    }
}
