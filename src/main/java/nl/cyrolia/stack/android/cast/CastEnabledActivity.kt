/*
 * Connects an activity to a Cast receiver and sends videos or images to it. onCreate gets the
 * shared CastContext and builds the session and cast-state listeners. onResume registers those
 * listeners and reports the current connection through the overridable connect and disconnect
 * callbacks, and onPause unregisters them, so cast events arrive only while the activity is
 * resumed. Session events store the live CastSession, which castMovie and castImage read inside a
 * coroutine to build URLs and load a MediaInfo on the remote client. When a device becomes
 * available and the onboarding flag is unset, an introductory overlay points at the cast menu
 * item.
 */
package nl.cyrolia.stack.android.cast

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import hirondelle.date4j.DateTime
import kotlinx.coroutines.launch
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.BaseActivity
import nl.cyrolia.stack.android.StackApplication
import nl.cyrolia.stack.android.backend.NodeUrlHelper
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences
import timber.log.Timber
import java.util.TimeZone

@Suppress("DEPRECATION")
open class CastEnabledActivity : BaseActivity() {

    protected var mIntroductoryOverlay: IntroductoryOverlay? = null
    protected var mediaRouteMenuItem: MenuItem? = null
    protected var mCastContext: CastContext? = null
    protected var mCastSession: CastSession? = null
    /**
     * No-op callbacks by default; subclasses assign them to react to connection changes and
     * playback progress.
     */
    protected var onCastConnectedListener : () -> Unit = {}
    protected var onCastDisconnectedListener : () -> Unit = {}
    protected var onCastProgressListener : (Long) -> Unit = {}
    /**
     * One stable instance, so the remove and add calls in castMovie and onDestroy act on the same
     * registration; it forwards each progress update to onCastProgressListener.
     */
    private val castProgressListener = RemoteMediaClient.ProgressListener { progress, _ -> onCastProgressListener(progress) }

    /**
     * Assigned in onCreate before onResume reads them; touching them earlier throws because they
     * are lateinit.
     */
    protected lateinit var mSessionManagerListener: SessionManagerListener<CastSession>
    protected lateinit var mCastStateListener: CastStateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCastContext = CastContext.getSharedInstance(this)
        setupCastListener()
        // Fires for every state except NO_DEVICES_AVAILABLE, including connecting and connected,
        // until the onboarding flag is stored.
        mCastStateListener = CastStateListener { state ->
            if (state != CastState.NO_DEVICES_AVAILABLE) {
                if (!OnboardPreferences.getSeenCastOnboard(StackApplication.context)) {
                    showIntroductoryOverlay()
                }
            }
        }
    }

    private fun isConnected(): Boolean {
        // False when there is no CastContext, so callers can treat a missing context as
        // disconnected.
        return mCastContext != null && mCastContext!!.castState == CastState.CONNECTED
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.cast, menu)
        // Kept as the anchor for the introductory overlay; it stays null until the menu is
        // created, and until then the overlay is skipped.
        mediaRouteMenuItem = CastButtonFactory
            .setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
        return true
    }

    override fun onResume() {
        if (mCastContext != null) {
            mCastContext!!.sessionManager.addSessionManagerListener(
                mSessionManagerListener, CastSession::class.java
            )
            mCastContext!!.addCastStateListener(mCastStateListener)
        }
        // isConnected is false when mCastContext is null, so the non-null assertion below is only
        // reached with a context present.
        if (isConnected()) {
            // Picks up a session that started while paused, because the session listener was
            // unregistered during that time.
            mCastSession = mCastContext!!.sessionManager.currentCastSession
            onCastConnectedListener()
        } else {
            onCastDisconnectedListener()
        }
        super.onResume()

    }

    override fun onPause() {
        mCastContext?.let {
            it.removeCastStateListener(mCastStateListener)
            it.sessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession::class.java)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Detaches the progress listener that castMovie attached to the remote client of the
        // stored session.
        mCastSession?.remoteMediaClient?.removeProgressListener(castProgressListener)
        super.onDestroy()
    }

    protected fun castMovie(node: Node, currentPosition: Long) {
        // Without a connected device the call returns silently and nothing is queued for later.
        if (mCastContext == null || mCastContext!!.castState != CastState.CONNECTED)
            return

        scope.launch {
            try {
                val stackApi = StackApiFactory.getInstance().stackCoroutinesApi
                // The same timestamp is passed to both URL helpers for this request.
                val now : Long = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault())
                val mediaPath = NodeUrlHelper.getDownloadUrlWithCsrfToken(this@CastEnabledActivity, node, now, stackApi)
                val mediaThumbPath = NodeUrlHelper.getImagePreviewUrl(this@CastEnabledActivity, node, now, stackApi)
                val remoteMediaClient = mCastSession?.remoteMediaClient
                if (remoteMediaClient != null) {
                    // Removing before adding keeps a single registration when castMovie is called
                    // repeatedly; updates then arrive every 1000 ms.
                    remoteMediaClient.removeProgressListener(castProgressListener)
                    remoteMediaClient.addProgressListener(
                        castProgressListener,
                        1000
                    )
                    remoteMediaClient.load(
                        MediaLoadRequestData.Builder()
                            .setMediaInfo(buildMediaInfo(mediaPath, node.name, mediaThumbPath, isMovie = true))
                            .setCurrentTime(currentPosition)
                            .build()
                    )
                }
            } catch (exception: Exception) {
                // Failures while building URLs or loading are only logged; the caller gets no
                // signal.
                Timber.e(exception, "Unable to cast video")
            }
        }
    }

    protected fun castImage(node: Node) {
        if (mCastContext == null || mCastContext!!.castState != CastState.CONNECTED)
            return

        scope.launch {
            try {
                val now : Long = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault())
                val stackApi = StackApiFactory.getInstance().stackCoroutinesApi
                val mediaPath = NodeUrlHelper.getDownloadUrlWithCsrfToken(this@CastEnabledActivity, node, now, stackApi)
                val remoteMediaClient = mCastSession?.remoteMediaClient
                if (remoteMediaClient != null) {
                    remoteMediaClient.load(
                        MediaLoadRequestData.Builder()
                            .setMediaInfo(buildMediaInfo(mediaPath, node.name, mediaPath, isMovie = false))
                            .build()
                    )
                }
            }
            catch (exception: Exception) {
                Timber.e(exception, "Unable to cast image")
            }
        }

    }

    private fun buildMediaInfo(mediaPath: String, mediaTitle: String, mediaThumbPath: String, isMovie: Boolean): MediaInfo {
        // A movie gets video/mp4, MOVIE metadata and a buffered stream, while an image gets
        // image/png, PHOTO metadata and STREAM_TYPE_NONE.
        val contentType = if (isMovie) "video/mp4" else "image/png"
        val mediaMetadata = if (isMovie) MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE) else MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO)
        mediaMetadata.addImage(WebImage(Uri.parse(mediaThumbPath)))
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mediaTitle)
        return MediaInfo.Builder(mediaPath)
            .setStreamType(if (isMovie) MediaInfo.STREAM_TYPE_BUFFERED else MediaInfo.STREAM_TYPE_NONE)
            .setContentType(contentType)
            .setMetadata(mediaMetadata)
            .build()
    }

    private fun setupCastListener() {
        // Started and resumed sessions count as connected, and ended, start-failed and
        // resume-failed sessions count as disconnected; each override calls super first.
        mSessionManagerListener = object : LoggingSessionManagerListener() {

            override fun onSessionEnded(session: CastSession, error: Int) {
                super.onSessionEnded(session, error)
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                super.onSessionResumed(session, wasSuspended)
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                super.onSessionResumeFailed(session, error)
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                super.onSessionStarted(session, sessionId)
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                super.onSessionStartFailed(session, error)
                onApplicationDisconnected()
            }

            private fun onApplicationConnected(castSession: CastSession) {
                mCastSession = castSession
                // Rebuilds the options menu so the cast button reflects the new state.
                delegate.invalidateOptionsMenu()
                onCastConnectedListener()
            }

            private fun onApplicationDisconnected() {
                delegate.invalidateOptionsMenu()
                onCastDisconnectedListener()
            }
        }
    }

    private fun showIntroductoryOverlay() {
        // Drops any overlay that is still shown before a new one is built.
        mIntroductoryOverlay?.remove()
        val menuItem = mediaRouteMenuItem
        if (menuItem != null && menuItem.isVisible) {
            val activity = this
            // Posted to the current thread's looper, so the overlay is built after the current
            // work finishes rather than inside the state callback.
            Handler().post {
                mIntroductoryOverlay = IntroductoryOverlay.Builder(activity, menuItem)
                    .setTitleText(getString(R.string.cast_intro))
                    .setOverlayColor(R.color.colorPrimary)
                    .setSingleTime()
                    .setOnOverlayDismissedListener { mIntroductoryOverlay = null }
                    .build()
                mIntroductoryOverlay?.show()
            }

            // The flag is stored as soon as the overlay is posted, not when it is dismissed; if
            // the menu item is missing or hidden, the flag stays unset and the next state change
            // tries again.
            OnboardPreferences.setSeenCastOnboard(StackApplication.context, true)
        }
    }

}
