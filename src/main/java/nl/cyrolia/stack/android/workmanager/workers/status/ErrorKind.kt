package nl.cyrolia.stack.android.workmanager.workers.status

enum class ErrorKind(val code: String) {
    /**
     * An error from which the user must explicitly recover, as it won't resolve on its own
     * and further performing the same action will result in the same error.
     */
    REQUIRES_USER_INTERVENTION("requiresIntervention"),

    /**
     * An unknown error occured, for which there is no known kind yet.
     */
    UNKNOWN("unknown");

    companion object {
        /**
         * Matches the code case-insensitively; a null or unrecognised code yields UNKNOWN rather
         * than throwing.
         */
        fun fromCode(code: String?): ErrorKind {
            return values().firstOrNull { it.code.equals(code, ignoreCase = true) } ?: UNKNOWN
        }
    }
}
