/*
 * Entry points that build drawables and color lists from configuration lambdas. drawable and
 * gradient create a RoundedDrawable, run init on a fresh Radius and then assign that Radius.
 * selector and colorStateList configure a Selector or ColorSelector with apply and return the
 * result of its build.
 */
package nl.cyrolia.stack.android.util

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

object DrawableBuilders {
    fun drawable(color: Int, init: Radius.() -> Unit = {}): RoundedDrawable {
        val drawable = RoundedDrawable(color)
        val radius = Radius()
        radius.init()
        // The assignment must come after init, because the radius setter copies the corner values
        // into the drawable only at that moment.
        drawable.radius = radius
        return drawable
    }

    /**
     * Unlike drawable, init has no default here, so callers must always pass a block.
     */
    fun gradient(
        startColor: Int,
        endColor: Int,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
        init: Radius.() -> Unit
    ): RoundedDrawable {
        val drawable = RoundedDrawable(startColor, endColor, orientation)
        val radius = Radius()
        radius.init()
        drawable.radius = radius
        return drawable
    }

    fun selector(init: Selector.() -> Unit): StateListDrawable {
        return Selector().apply(init).build()
    }

    fun colorStateList(init: ColorSelector.() -> Unit): ColorStateList {
        return ColorSelector().apply(init).build()
    }

}
