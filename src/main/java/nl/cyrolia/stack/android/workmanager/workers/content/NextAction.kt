/*
 * Codes written as "nextAction" output. fromCode turns null or unknown codes into NOTHING.
 */
package nl.cyrolia.stack.android.workmanager.workers.content

enum class NextAction(val code: String) {
    NOTHING("None"),
    MORE_TO_UPLOAD("MoreFiles"),
    ;

    companion object {
        fun fromCode(code: String?): NextAction {
            return NextAction.values().firstOrNull { it.code == code } ?: NOTHING
        }
    }
}
