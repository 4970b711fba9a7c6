/*
 * Callback contract reporting whether the keyboard has become visible or hidden.
 */
package nl.cyrolia.stack.android.util.keyboard

interface OnKeyboardVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
