/*
 * Result of looking up an instant upload folder ID: found with its ID, not found, or failed.
 */
package nl.cyrolia.stack.android.instantupload

sealed class InstantUploadIdResponse {
    class Found(val id: String) : InstantUploadIdResponse()
    class NotFound : InstantUploadIdResponse()
    class Error : InstantUploadIdResponse()
}
