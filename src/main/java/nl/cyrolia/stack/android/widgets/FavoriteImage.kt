package nl.cyrolia.stack.android.widgets

/**
 * A favourite photo the widget can show, by its node id.
 */
data class FavoriteImage(val nodeId: String)
