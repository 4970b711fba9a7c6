/*
 * Collects optional colors for the disabled, selected, pressed, checked and default states and
 * turns them into a ColorStateList. build adds one single-state spec for each non-null color in a
 * fixed order. A ColorStateList returns the color of the first spec that matches, so that order
 * sets priority, and the normal color goes last as the catch-all.
 */
package nl.cyrolia.stack.android.util

import android.R.attr.state_checked
import android.R.attr.state_enabled
import android.R.attr.state_pressed
import android.R.attr.state_selected
import android.content.res.ColorStateList

class ColorSelector {
    var normal: Int? = null
    var selected: Int? = null
    var pressed: Int? = null
    var checked: Int? = null
    var disabled: Int? = null

    fun build(): ColorStateList {
        val states = arrayListOf<IntArray>()
        val values = arrayListOf<Int>()

        // Disabled comes first, so a disabled view shows this color even when it is also selected
        // or pressed.
        disabled?.let { state ->
            states.add(intArrayOf(-state_enabled))
            values.add(state)
        }

        selected?.let { state ->
            states.add(intArrayOf(state_selected))
            values.add(state)
        }

        pressed?.let { state ->
            states.add(intArrayOf(state_pressed))
            values.add(state)
        }

        checked?.let { state ->
            states.add(intArrayOf(state_checked))
            values.add(state)
        }

        normal?.let { state ->
            // A state spec of {0} matches any state, so this acts as the fallback
            states.add(intArrayOf(0))
            values.add(state)
        }

        // Every branch adds to both lists, so spec i always pairs with color i; if all colors are
        // null, both arrays are empty.
        val colors = states.toTypedArray()
        val stateValues = values.toIntArray()
        return ColorStateList(colors, stateValues)
    }

}
