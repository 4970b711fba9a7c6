/*
 * Stores the recent search list as Gson JSON under one key, and adds a term by reading the whole
 * list, updating it and writing it back.
 */
package nl.cyrolia.stack.android.util.preferences

import android.content.Context
import androidx.core.content.edit
import nl.cyrolia.stack.android.backend.GsonFactory

object SearchPreferences : AbstractPreferences() {

    private const val RECENT_SEARCH_TERMS = "recentSearchTerms"

    fun setRecentSearchTerms(context: Context, recentSearchTerms: RecentSearchTerms) {
        GsonFactory.getInstance().gson.toJson(recentSearchTerms).also {
            get(context).edit { putString(RECENT_SEARCH_TERMS, it) }
        }
    }

    fun getRecentSearchTerms(context: Context): RecentSearchTerms {
        // A missing key falls back to an empty string, which yields a new empty RecentSearchTerms
        // instead of being parsed.
        val json = get(context).getString(RECENT_SEARCH_TERMS, "") ?: ""
        return if (json.isNotEmpty()) {
            GsonFactory.getInstance().gson.fromJson(
                json,
                RecentSearchTerms::class.java
            )
        } else {
            RecentSearchTerms()
        }
    }

    fun addTerm(context: Context, term: String) {
        // addTerm returns a new copy, so only the save step changes what is stored.
        getRecentSearchTerms(context).let { rst ->
            rst.addTerm(term)
        }.let { newTerms ->
            setRecentSearchTerms(context, newTerms)
        }
    }
}
