/*
 * Defines the pause and play notification actions, each with a string code used for lookup.
 */
package nl.cyrolia.stack.android.stackmediaplayer

enum class NotificationAction(val code: String) {
    PAUSE("pause"),
    PLAY("play"),
    UNKNOWN("unknown"),
    ;

    companion object {
        val KEY = "notificationAction"

        /**
         * Matching ignores case, so "PLAY" gives PLAY, and unmatched codes return UNKNOWN.
         */
        fun fromCode(code: String): NotificationAction {
            return entries.find { it.code.equals(code, ignoreCase = true) } ?: UNKNOWN
        }
    }
}
