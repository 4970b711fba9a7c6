/*
 * A compound view that inflates a link layout and fills in its text and icon from XML attributes.
 * Setting label or icon writes the new value straight into the inflated child views, so init must
 * inflate the layout before it assigns either property. A missing label attribute becomes an empty
 * string.
 */
package nl.cyrolia.stack.android.common.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.common.extensions.inflate

class ClickableLinkView(
    context: Context,
    attrs: AttributeSet? = null
) :
    RelativeLayout(context, attrs) {

    var label: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.link).text = label
        }

    var icon: Drawable? = null
        set(value) {
            field = value

            // A null icon leaves whatever image the layout already shows.
            value?.let {
                findViewById<ImageView>(R.id.linkIcon).setImageDrawable(it)
            }
        }

    init {
        inflate(R.layout.view_clickable_link)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickableLinkView)

        label = typedArray.getString(R.styleable.ClickableLinkView_label) ?: ""

        icon = typedArray.getDrawable(R.styleable.ClickableLinkView_icon_link)

        // Free up memory
        typedArray.recycle()
    }
}
