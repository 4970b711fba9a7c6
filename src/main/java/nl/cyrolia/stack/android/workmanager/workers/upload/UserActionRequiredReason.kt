/*
 * Maps the HTTP status codes that call for user action to a reason and its message.
 */
package nl.cyrolia.stack.android.workmanager.workers.upload

enum class UserActionRequiredReason(val httpResponseCode: Int, val message: String) {
    UNAUTHORIZED(401, "User authentication failed."),
    UNSUFFICIENT_PERMISSIONS(403, "User does not have sufficient permissions to perform this action."),
    READ_ONLY_MODE(451, "The server is in read-only mode."),
    UNSUFFICIENT_STORAGE(507, "The server does not have enough storage to complete the operation.");

    companion object {
        /**
         * True only for 401, 403, 451 or 507, so any other code returns false, including success
         * codes.
         */
        fun requiresUserAction(httpResponseCode: Int): Boolean =
            values().any { it.httpResponseCode == httpResponseCode }
    }
}
