/*
 * A rectangular GradientDrawable with either a solid color or a two-color gradient, whose corners
 * are rounded according to a Radius.
 */
package nl.cyrolia.stack.android.util

import android.graphics.drawable.GradientDrawable

@DrawableBuilderMarker
class RoundedDrawable : GradientDrawable {
    var radius: Radius = Radius()
        set(value) {
            field = value
            // cornerRadii takes an x,y pair for each corner in the order top-left, top-right,
            // bottom-right, bottom-left. Each pair repeats one value, so every corner is circular.
            cornerRadii = floatArrayOf(
                value.topLeft.toFloat(), radius.topLeft.toFloat(),
                radius.topRight.toFloat(), radius.topRight.toFloat(),
                radius.bottomRight.toFloat(), radius.bottomRight.toFloat(),
                radius.bottomLeft.toFloat(), radius.bottomLeft.toFloat()
            )
        }

    constructor(color: Int) {
        shape = RECTANGLE
        setColor(color)
    }

    constructor(
        startColor: Int,
        endColor: Int,
        orientation: Orientation
    ) : this(startColor) {
        // Setting colors replaces the solid color that the primary constructor set.
        colors = intArrayOf(startColor, endColor)
        setOrientation(orientation)
    }
}
