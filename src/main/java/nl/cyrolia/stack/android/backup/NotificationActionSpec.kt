/*
 * Holds the pending intent, icon and text resource for one notification action.
 */
package nl.cyrolia.stack.android.backup

import android.app.PendingIntent
import androidx.annotation.StringRes

data class NotificationActionSpec(
    val pendingIntent: PendingIntent,
    val icon: Int,
    @StringRes val text: Int
)
