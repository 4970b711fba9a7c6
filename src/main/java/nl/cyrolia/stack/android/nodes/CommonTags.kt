/*
 * Holds shared tag names; FAVORITES is used to build the favorites listing path in Type.
 */
package nl.cyrolia.stack.android.nodes

object CommonTags {
    const val FAVORITES = "Favorite"
}
