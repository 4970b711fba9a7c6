package nl.cyrolia.stack.android.util.network

import java.net.HttpURLConnection

/**
 * Only these statuses count as retryable. Every other 4xx and 5xx, such as 501, is treated as
 * final.
 */
private val retryableStatusCodes =
    setOf(
        HttpURLConnection.HTTP_CLIENT_TIMEOUT
        , 425 // Too Early
        , 429 // Too Many Requests
        , HttpURLConnection.HTTP_INTERNAL_ERROR
        , HttpURLConnection.HTTP_BAD_GATEWAY
        , HttpURLConnection.HTTP_UNAVAILABLE
        , HttpURLConnection.HTTP_GATEWAY_TIMEOUT
    )

/**
 * Returns whether the status code indicates the web service request is retryable
 * @receiver HTTP status code
 */
fun Int.isRetryable() = retryableStatusCodes.contains(this)
