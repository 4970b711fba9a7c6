/*
 * Media kinds that each keep their own instant upload folder ID and path.
 */
package nl.cyrolia.stack.android.instantupload

enum class MediaType {
    IMAGE, VIDEO
}
