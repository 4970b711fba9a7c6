package nl.cyrolia.stack.android.camera

import android.util.Size
import kotlin.math.max
import kotlin.math.min

/**
 * Simple wrapper for Android's Size class.
 * Makes it easier to do calculations over the different widths and heights by defining
 * one distinct long and short edge.
 */
class SmartSize(width: Int, height: Int) {
    var size: Size
    var long: Int
    var short: Int

    /**
     * The long and short edges ignore orientation, so 1080x1920 and 1920x1080 both give long 1920
     * and short 1080.
     */
    init {
        size = Size(width, height)
        long = max(size.width, size.height)
        short = min(size.width, size.height)
    }

    override fun toString(): String = "SmartSize(${long}x${short})"
}
