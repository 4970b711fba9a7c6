/*
 * Shows stored search terms as a list of clickable rows inside a frame view. The layout is
 * inflated once at construction. Each update call empties the holder and builds one SearchItemRow
 * per term, sorted by term, and hands each row the current click callback.
 */
package nl.cyrolia.stack.android.search

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.RelativeLayout
import nl.cyrolia.stack.databinding.ViewRecentSearchBinding
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.common.extensions.inflate
import nl.cyrolia.stack.android.util.preferences.RecentSearchTerms

class RecentSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var onRecentSearchTermClicked: (searchTerm: String) -> Unit = {}
    private val holder by lazy { ViewRecentSearchBinding.bind(this).holder }

    init {
        inflate(R.layout.view_recent_search)
    }

    fun update(recentSearchTerms: RecentSearchTerms) {
        holder.removeAllViews()

        // String ordering is case-sensitive, so "Zoo" sorts before "apple".
        recentSearchTerms.terms.sortedBy { it.term }.map { recentSearchTerm ->
            SearchItemRow(context).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.search_row_height)
                )
                // The callback value is copied when the row is built, so assigning
                // onRecentSearchTermClicked later reaches only rows built by a later update call.
                onRecentSearchTermClicked = this@RecentSearchView.onRecentSearchTermClicked
                update(recentSearchTerm.term)
            }
        }.forEach {
            holder.addView(it)
        }
    }

}
