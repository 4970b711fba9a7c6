/*
 * Shortcuts that look up string, color and drawable resources through the view's own resources or
 * context, so callers need not fetch either first.
 */
package nl.cyrolia.stack.android.common.extensions

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat

fun View.getString(id: Int): String = resources.getString(id)

fun View.getColor(id: Int): Int = ContextCompat.getColor(context, id)

fun View.getDrawable(drawable: Int): Drawable? = ContextCompat.getDrawable(context, drawable)
