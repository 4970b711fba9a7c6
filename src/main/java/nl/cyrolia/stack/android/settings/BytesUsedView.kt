/*
 * Shows a user's storage use as text plus a bar. The update method reads used bytes and the fill
 * value from Me, writes the formatted used and total sizes into usageText, and passes the fill
 * value to barView.
 */
package nl.cyrolia.stack.android.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.backend.users.Me
import nl.cyrolia.stack.android.common.extensions.getString
import nl.cyrolia.stack.android.common.extensions.inflate
import nl.cyrolia.stack.android.util.formatters.DiskSizeFormatter

class BytesUsedView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val diskSizeFormatter = DiskSizeFormatter()

    init {
        orientation = VERTICAL
        // Both usageText and barView come from this layout, so update depends on this inflation
        // having run.
        inflate(R.layout.view_bytes_used)
    }

    fun update(me: Me) {
        // Destructures the result of percentageUsed into used bytes and the bar's fill value.
        val (usedBytes, filledPercentage) = me.percentageUsed()

        findViewById<TextView>(R.id.usageText)
            .text = diskSizeFormatter.format(usedBytes) + " / " + diskSizeFormatter.format(me.totalBytes) + " " + getString(R.string.used)

        findViewById<BarView>(R.id.barView).filledPercentage = filledPercentage
    }
}
