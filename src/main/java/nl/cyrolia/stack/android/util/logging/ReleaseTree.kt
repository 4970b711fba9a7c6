/*
 * Timber tree that feeds Crashlytics. Every throwable is recorded, and INFO and higher always
 * become breadcrumbs. While the debug-log preference is on, DEBUG and higher are also written to
 * the local log file and logged as breadcrumbs. Each breadcrumb is the message with a one-letter
 * priority and the tag in front.
 */
package nl.cyrolia.stack.android.util.logging

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nl.cyrolia.stack.android.util.preferences.InstantUploadPreferences
import timber.log.Timber

class ReleaseTree(private val context: Context) : Timber.Tree() {

    /**
     * Fetched once per tree instance and reused for every call.
     */
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?,
    ) {
        val isDebugLogEnabled = InstantUploadPreferences.isDebugLogEnabled(context)
        // Example: a WARN with debug logging on goes to the file and is logged as "W/tag: message"
        // here and again below, while a DEBUG with it off yields no breadcrumb. A null tag appears
        // as "null" in breadcrumbs but as an empty string in the file.
        if (isDebugLogEnabled && priority >= Log.DEBUG) {
            LogHelper.appendToLogFile(context, tag ?: "", message)
            when (priority) {
                Log.VERBOSE -> crashlytics.log("V/$tag: $message")
                Log.DEBUG -> crashlytics.log("D/$tag: $message")
                Log.INFO -> crashlytics.log("I/$tag: $message")
                Log.WARN -> crashlytics.log("W/$tag: $message")
                Log.ERROR -> crashlytics.log("E/$tag: $message")
                Log.ASSERT -> crashlytics.log("A/$tag: $message")
                else -> crashlytics.log("")
            }
        }
        // Runs whatever the priority or preference, so a throwable attached to a VERBOSE or DEBUG
        // call still reaches Crashlytics.
        t?.let { crashlytics.recordException(it) }
        // INFO and higher always reach Crashlytics. With debug logging enabled, they
        // also got a breadcrumb above, so each appears twice.
        if (priority != Log.VERBOSE && priority != Log.DEBUG) {
            when (priority) {
                Log.VERBOSE -> crashlytics.log("V/$tag: $message")
                Log.DEBUG -> crashlytics.log("D/$tag: $message")
                Log.INFO -> crashlytics.log("I/$tag: $message")
                Log.WARN -> crashlytics.log("W/$tag: $message")
                Log.ERROR -> crashlytics.log("E/$tag: $message")
                Log.ASSERT -> crashlytics.log("A/$tag: $message")
                else -> crashlytics.log("")
            }
        }
    }
}
