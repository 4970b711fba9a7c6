package nl.cyrolia.stack.android.common.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * May be called on any `ViewGroup` to get a `View` from the layout,
 * without having to reference a placeholder `ViewGroup`
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = true): View {
    // With attachToRoot true, the result is this ViewGroup, not the inflated root.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
