/*
 * Builds a StateListDrawable from optional drawables for the selected, pressed, disabled, checked
 * and default view states. Each non-null drawable becomes one entry, and the first matching entry
 * wins when the drawable is shown.
 */
package nl.cyrolia.stack.android.util

import android.R.attr.state_checked
import android.R.attr.state_enabled
import android.R.attr.state_pressed
import android.R.attr.state_selected
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

class Selector {
    var normal: Drawable? = null
    var selected: Drawable? = null
    var pressed: Drawable? = null
    var checked: Drawable? = null
    private var disabled: Drawable? = null

    /**
     * The order differs from ColorSelector: here selected and pressed come before disabled, so a
     * disabled view that is also selected shows the selected drawable.
     */
    fun build(): StateListDrawable {
        val sld = StateListDrawable()
        selected?.let { sld.addState(intArrayOf(state_selected), it) }
        pressed?.let { sld.addState(intArrayOf(state_pressed), it) }
        disabled?.let { sld.addState(intArrayOf(-state_enabled), it) }
        checked?.let { sld.addState(intArrayOf(state_checked), it) }
        // An empty state set matches any state, so normal acts as the fallback.
        normal?.let { sld.addState(intArrayOf(), it) }
        return sld
    }
}
