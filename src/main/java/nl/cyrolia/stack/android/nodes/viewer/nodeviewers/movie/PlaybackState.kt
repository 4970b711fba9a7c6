/*
 * Tells whether the movie plays on this device or on a cast receiver.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.movie

enum class PlaybackState {
    LOCAL, REMOTE
}
