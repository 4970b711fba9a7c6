package nl.cyrolia.stack.android.util.preferences

import nl.cyrolia.stack.android.common.DurationInMillis

/**
 * Holds a CSRF token and its creation time
 */
data class CSRFToken(
    val csrfToken: String,
    val creationTime: Long,
) {
    /**
     * @param currentTime Current time in milliseconds since epoch
     * @return Whether the token has not expired yet
     */
    fun isNotExpired(currentTime: Long) = currentTime < creationTime + VALIDITY_MILLIS

    /**
     * A token created at T is valid only while currentTime < T + VALIDITY_MILLIS; at exactly that
     * instant it counts as expired.
     */
    companion object {
        /**
         * Maximum duration a CSRF token is valid
         */
        val VALIDITY_MILLIS = 6 * DurationInMillis.ONE_HOUR
    }
}
