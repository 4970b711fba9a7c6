/*
 * Holds the header name that carries the upload session ID in API calls.
 */
package nl.cyrolia.stack.android.backend

object ApiHeaderKeys {

  const val X_SESSION_ID: String = "X-SessionID"

}
