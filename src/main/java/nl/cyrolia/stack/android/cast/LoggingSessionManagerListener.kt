/*
 * Logs each Cast session lifecycle callback at debug level through Timber. Only the callback name
 * is written; session ids, error codes, reasons and flags are not logged.
 */
package nl.cyrolia.stack.android.cast

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import timber.log.Timber

/**
 * Open so that a listener can extend it and override only the callbacks it needs. An override that
 * does not call super loses that callback's log line.
 */
open class LoggingSessionManagerListener : SessionManagerListener<CastSession> {
    override fun onSessionStarting(session: CastSession) {
        Timber.d("onSessionStarting")
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        Timber.d("onSessionStarted")
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        Timber.d("onSessionStartFailed")
    }

    override fun onSessionEnding(session: CastSession) {
        Timber.d("onSessionEnding")
    }

    override fun onSessionEnded(session: CastSession, error: Int) {
        Timber.d("onSessionEnded")
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        Timber.d("onSessionResuming")
    }

    /**
     * wasSuspended is not recorded, so every resume logs the same line.
     */
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        Timber.d("onSessionResumed")
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        Timber.d("onSessionResumeFailed")
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) {
        Timber.d("onSessionSuspended")
    }
}
