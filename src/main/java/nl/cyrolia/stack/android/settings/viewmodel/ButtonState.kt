/*
 * Pairs a string resource label with an action; the defaults are the cancel-picture-backup label
 * and CANCEL.
 */
package nl.cyrolia.stack.android.settings.viewmodel

import androidx.annotation.StringRes
import nl.cyrolia.stack.R

data class ButtonState(
    @StringRes val label: Int = R.string.cancel_picture_backup,
    val action: Action = Action.CANCEL
) {

    enum class Action {
        CANCEL, RETRY
    }
}
