/*
 * A single clickable row that shows one term. Construction inflates the row layout and sets the
 * list-item background. Each update call sets the text and replaces the click listener with one
 * that reports that term.
 */
package nl.cyrolia.stack.android.search

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import nl.cyrolia.stack.databinding.ViewSearchItemRowBinding
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.common.extensions.inflate

class SearchItemRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    var onRecentSearchTermClicked: (searchTerm: String) -> Unit = {}
    private val term by lazy { ViewSearchItemRowBinding.bind(this).term }

    init {
        inflate(R.layout.view_search_item_row)
        background = ContextCompat.getDrawable(context, R.drawable.default_list_item_background)
    }

    fun update(term: String) {
        this.term.text = term
        setOnClickListener {
            // The property is read when the click happens, so a callback assigned after update
            // still receives the click.
            onRecentSearchTermClicked(term)
        }
    }
}
