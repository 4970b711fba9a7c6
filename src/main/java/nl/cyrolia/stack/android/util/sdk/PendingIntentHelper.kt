/*
 * Supplies the immutable flag passed when building the widgets' click pending intents.
 */
package nl.cyrolia.stack.android.util.sdk

import android.app.PendingIntent

object PendingIntentHelper {

    val immutableFlag
        get() = PendingIntent.FLAG_IMMUTABLE
}
