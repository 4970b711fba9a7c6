/*
 * Marker annotation placed on the builder classes Radius and RoundedDrawable.
 */
package nl.cyrolia.stack.android.util

annotation class DrawableBuilderMarker
