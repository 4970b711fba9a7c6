/*
 * Holds mutable playback state: position, maximum duration and playing flag, starting at zero and
 * false.
 */
package nl.cyrolia.stack.android.stackmediaplayer

class Progress {
    var position = 0
    var maxDuration = 0
    var isPlaying: Boolean = false
}
