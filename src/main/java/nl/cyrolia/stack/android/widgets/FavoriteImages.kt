/*
 * Holds favourite images with a creation time and a lifetime; they stay valid strictly before
 * creation plus expiry.
 */
package nl.cyrolia.stack.android.widgets

data class FavoriteImages(
    val images: List<FavoriteImage>,
    val creationTimeMillis: Long,
    val expiryMillis: Long,
) {

    fun isNotExpired(nowMillis: Long): Boolean {
        return nowMillis < creationTimeMillis + expiryMillis
    }
}
