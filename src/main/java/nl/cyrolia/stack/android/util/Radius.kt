/*
 * Holds one radius per corner, each defaulting to 0, which RoundedDrawable reads when a Radius is
 * assigned to it.
 */
package nl.cyrolia.stack.android.util

@DrawableBuilderMarker
class Radius(
    var topLeft: Int = 0,
    var topRight: Int = 0,
    var bottomRight: Int = 0,
    var bottomLeft: Int = 0
) {
    fun allCorners(radius: Int) {
        topLeft = radius
        topRight = radius
        bottomRight = radius
        bottomLeft = radius
    }

}
