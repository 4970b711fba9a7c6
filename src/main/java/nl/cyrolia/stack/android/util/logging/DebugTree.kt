/*
 * Timber tree that passes every message on to Timber's standard debug output and, while the
 * debug-log preference is on and priority is DEBUG or higher, first copies it into the local log
 * file through LogHelper.
 */
package nl.cyrolia.stack.android.util.logging

import android.content.Context
import android.util.Log
import nl.cyrolia.stack.android.util.preferences.InstantUploadPreferences
import timber.log.Timber

class DebugTree(private val context: Context) : Timber.DebugTree() {

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?,
    ) {
        if (InstantUploadPreferences.isDebugLogEnabled(context) && priority >= Log.DEBUG) {
            // A null tag is written to the file as an empty string.
            LogHelper.appendToLogFile(context, tag ?: "", message)
        }
        super.log(priority, tag, message, t)
    }
}
