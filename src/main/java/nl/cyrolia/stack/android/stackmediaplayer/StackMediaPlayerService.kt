/*
 * An Android service that plays one audio item at a time through a MediaPlayer, shows it in an
 * ongoing foreground notification and reacts to system audio focus. Bound clients get the instance
 * through LocalBinder and call playNewMedia, which builds and asynchronously prepares a player;
 * playback then starts from onPrepared. While playing, a coroutine on the main dispatcher polls
 * the player once a second and sends a Progress to the single registered listener and to the
 * notification. onStartCommand handles play and pause actions from notification intents.
 * Completion, errors and destruction undo foreground state, polling and audio focus in turn.
 */
package nl.cyrolia.stack.android.stackmediaplayer

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder

import androidx.core.app.NotificationManagerCompat

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.time.Duration.Companion.seconds

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.MainActivity
import nl.cyrolia.stack.android.backup.NotificationFactory

import timber.log.Timber

class StackMediaPlayerService :
    Service(),
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnBufferingUpdateListener,
    AudioManager.OnAudioFocusChangeListener {

    /**
     * The started flag lives in the companion, so it belongs to the process rather than to one
     * service instance; onStartCommand reads it to enter the foreground only once, and onDestroy
     * clears it.
     */
    companion object {
        const val REQUEST_CODE_PLAY_PAUSE = 200
        const val REQUEST_CODE_STOP = 201
        private const val ONGOING_MEDIA_NOTIFICATION_ID = 300
        private var isServiceStarted = false

        fun setServiceStarted(started: Boolean) {
            isServiceStarted = started
        }

        fun isServiceStarted(): Boolean {
            return isServiceStarted
        }
    }

    private val iBinder: IBinder = LocalBinder()
    private var _mediaInfo: MediaInfo? = null

    private var _mediaPlayer: MediaPlayer? = null

    private var audioManager: AudioManager? = null

    // Used to pause/resume MediaPlayer
    private var resumePosition = 0

    private var previousID: Int? = null
    private val notificationFactory = NotificationFactory()
    /**
     * Lets updateNotification go back into the foreground after stopMedia or onCompletion has
     * removed the foreground notification.
     */
    private var startedInForeground = false
    /**
     * SupervisorJob keeps one failing child from cancelling the scope. Main.immediate keeps
     * MediaPlayer calls and listener callbacks on the main thread. onDestroy cancels the whole
     * scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var updateTimeJob: Job? = null
    private var mListener: OnProgressChangedListener? = null

    val mediaInfo: MediaInfo? get() = _mediaInfo
    val mediaPlayer: MediaPlayer? get() = _mediaPlayer

    /**
     * Requires _mediaInfo to be non-null. Playback does not start here; prepareAsync ends in
     * onPrepared, which calls playMedia. On IOException the service is asked to stop, but the
     * unprepared player is still stored and returned.
     */
    private fun initMediaPlayer(): MediaPlayer {
        val mediaPlayer: MediaPlayer = MediaPlayer().apply {
            setOnCompletionListener(this@StackMediaPlayerService)
            setOnErrorListener(this@StackMediaPlayerService)
            setOnPreparedListener(this@StackMediaPlayerService)
            setOnBufferingUpdateListener(this@StackMediaPlayerService)
            setOnSeekCompleteListener(this@StackMediaPlayerService)
            setOnInfoListener(this@StackMediaPlayerService)
            reset()
            setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        try {
            mediaPlayer.setDataSource(baseContext, _mediaInfo!!.uri)
            mediaPlayer.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
            stopSelf()
        }
        this._mediaPlayer = mediaPlayer
        previousID = mediaPlayer.audioSessionId
        return this._mediaPlayer!!
    }

    /**
     * Cancels any earlier job first, so at most one polling loop runs at a time.
     */
    private fun startUpdateTimeProgress() {
        if (_mediaPlayer == null) {
            return
        }
        val mediaPlayer = _mediaPlayer!!
        stopUpdateTimeProgress()
        updateTimeJob = coroutineScope.launch {
            updateProgress(mediaPlayer)
        }
    }

    private fun stopUpdateTimeProgress() {
        updateTimeJob?.cancel()
    }

    /**
     * Loops by calling itself after each one-second wait. It ends when the job is cancelled or
     * when the player throws IllegalStateException, for example after it has been released.
     */
    private suspend fun updateProgress(mediaPlayer: MediaPlayer) {
        try {
            val position: Int = mediaPlayer.currentPosition
            val duration: Int = mediaPlayer.duration
            val progress = Progress().apply {
                maxDuration = duration
                this.position = position
                isPlaying = mediaPlayer.isPlaying
            }

            mListener?.onProgressChanged(progress)
            updateNotification(mediaPlayer, progress)

            // The wait is where cancellation lands. The CancellationException is not caught by the
            // IllegalStateException handler, so it ends the loop.
            delay(1.seconds)
            updateProgress(mediaPlayer)
        } catch (e: IllegalStateException) {
            Timber.e(e, "Mediaplayer was in wrong state")
        }
    }

    /**
     * The foreground notification is posted only on the first start, and audio focus is requested
     * on every start command. If focus is refused, the service asks to be stopped.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!isServiceStarted()) {
            startInForeground()
        }
        setServiceStarted(true)

        // Only PAUSE and PLAY do anything; executeIntentAction ignores any other code.
        intent?.getStringExtra(NotificationAction.KEY)?.let(::executeIntentAction)

        // Request audio focus
        if (!requestAudioFocus()) {
            // Could not gain focus
            stopSelf()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun executeIntentAction(code: String) {
        when (NotificationAction.fromCode(code)) {
            NotificationAction.PAUSE -> pauseMedia()
            NotificationAction.PLAY -> playMedia()
            else -> {}
        }
    }

    /**
     * Posts the idle, not-playing notification; tapping it opens MainActivity. Recent Android
     * versions require an explicit mutability flag on PendingIntent.
     */
    private fun startInForeground() {
        // create an intent that you want to start again.
        val intent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val idleStatus = getString(R.string.player_idle)
        startForeground(
            ONGOING_MEDIA_NOTIFICATION_ID,
            notificationFactory.createMediaPlayerNotification(
                context = this,
                fileName = idleStatus,
                isFileBeingPlayed = false
            )
        )
        startedInForeground = true
    }

    /**
     * Also removes the notification. updateNotification posts it again the next time it runs.
     */
    private fun stopForeground() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        startedInForeground = false
    }

    /**
     * Media is compared with !=, so passing a MediaInfo equal to the current one keeps the current
     * player and does not restart it. A different item stops the old player if it is playing,
     * releases it, and builds a new one that starts once prepared.
     */
    fun playNewMedia(newMediaInfo: MediaInfo) {
        var newMedia = false
        try {
            newMedia = newMediaInfo != _mediaInfo
            _mediaInfo = newMediaInfo
        } catch (e: NullPointerException) {
            stopSelf()
        }
        if (_mediaInfo != null && newMedia) {
            val mp = _mediaPlayer
            if (mp != null && mp.isPlaying) stopMedia()
            mp?.release()

            initMediaPlayer()
        }
    }

    /**
     * Throws if no player has been built yet.
     */
    fun isPlaying(): Boolean = _mediaPlayer!!.isPlaying

    /**
     * Does nothing without media info. Reposting under the same id replaces the existing
     * notification rather than adding one. progress is null for the one-off calls from play and
     * pause.
     */
    private fun updateNotification(player: MediaPlayer, progress: Progress? = null) {
        val mediaInfo = _mediaInfo ?: return

        if (!startedInForeground) {
            startInForeground()
        }

        notificationFactory.createMediaPlayerNotification(
            context = this@StackMediaPlayerService,
            fileName = mediaInfo.name,
            isFileBeingPlayed = player.isPlaying,
            progress = progress
        ).let { notification ->
            NotificationManagerCompat
                .from(this)
                .notify(ONGOING_MEDIA_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Has no effect when there is no player or it is already playing. Polling starts before
     * start(), so the listener begins receiving updates immediately.
     */
    fun playMedia() {
        val mediaPlayer = _mediaPlayer
        if (mediaPlayer != null && !mediaPlayer.isPlaying) {
            startUpdateTimeProgress()
            mediaPlayer.start()
            updateNotification(mediaPlayer)
            requestAudioFocus()
        }
    }

    /**
     * Acts only while playing. It sends an empty Progress to reset the listener. It uses pause
     * plus seekTo(0) instead of stop, so the player stays prepared and playMedia can restart it
     * from the beginning without preparing again.
     */
    fun stopMedia() {
        val mediaPlayer = _mediaPlayer
        if (mediaPlayer != null && mediaPlayer.isPlaying) {
            stopForeground()
            stopUpdateTimeProgress()
            mListener?.onProgressChanged(Progress())
            mediaPlayer.pause()
            mediaPlayer.seekTo(0)
            removeAudioFocus()
        }
    }

    /**
     * Builds the same snapshot the polling loop builds, but notifies no one. It throws
     * IllegalStateException on a released player.
     */
    fun getMediaProgress(mediaPlayer: MediaPlayer): Progress {
        val position: Int = mediaPlayer.currentPosition
        val duration: Int = mediaPlayer.duration
        return Progress().apply {
            maxDuration = duration
            this.position = position
            isPlaying = mediaPlayer.isPlaying
        }
    }

    /**
     * Keeps the foreground notification but redraws it in the paused state, and saves the position
     * for resumeMedia.
     */
    fun pauseMedia() {
        val mediaPlayer = _mediaPlayer ?: return
        if (mediaPlayer.isPlaying) {
            stopUpdateTimeProgress()
            mediaPlayer.pause()
            resumePosition = mediaPlayer.currentPosition
            updateNotification(mediaPlayer)
            removeAudioFocus()
        }
    }

    /**
     * Requires a player. It neither touches the notification nor requests focus itself; the
     * polling loop started here refreshes the notification and listener.
     */
    fun resumeMedia() {
        val mediaPlayer = _mediaPlayer!!
        if (!mediaPlayer.isPlaying) {
            startUpdateTimeProgress()
            mediaPlayer.seekTo(resumePosition)
            mediaPlayer.start()
        }
    }

    override fun onBind(intent: Intent): IBinder = iBinder

    // Binder given to clients
    inner class LocalBinder : Binder() {
        /**
         * Hands bound clients in the same process a direct reference to this service.
         */
        val service: StackMediaPlayerService get() = this@StackMediaPlayerService
    }

    /**
     * Stores the AudioManager that removeAudioFocus later dereferences with !!, so focus must have
     * been requested once before it is removed.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager?
        val result: Int =
            audioManager!!.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Invoked when the audio focus of the system is updated.
        when (focusChange) {
            // If focus loss released the player, focus regain rebuilds it from _mediaInfo, and
            // onPrepared starts it. The volume reset undoes the 0.1 ducking level.
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Resume playback
                if (_mediaPlayer == null) {
                    if (_mediaInfo == null) return
                    _mediaPlayer = initMediaPlayer()
                } else if (!_mediaPlayer!!.isPlaying) {
                    _mediaPlayer!!.start()
                }
                _mediaPlayer!!.setVolume(1.0.toFloat(), 1.0.toFloat())
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (_mediaPlayer == null) return
                if (_mediaPlayer!!.isPlaying) {
                    _mediaPlayer!!.stop()
                }
                _mediaPlayer!!.release()
                // Clearing the field makes the next focus gain build a fresh player.
                _mediaPlayer = null
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Lost focus for a short time, but we have to stop playback.
                if (_mediaPlayer?.isPlaying == true) {
                    _mediaPlayer!!.pause()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                // Lost focus for a short time, but it's ok to keep playing at an attenuated level
                if (_mediaPlayer?.isPlaying == true) {
                    _mediaPlayer!!.setVolume(0.1.toFloat(), 0.1.toFloat())
                }
        }
    }

    /**
     * Returns whether abandoning focus was granted; no caller in this class uses the result.
     */
    private fun removeAudioFocus() =
        AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager!!.abandonAudioFocus(this)

    /**
     * stopMedia usually does nothing here because the player has already stopped playing, so the
     * teardown steps are repeated explicitly. stopSelf then leads to onDestroy.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        stopMedia()
        stopForeground()
        stopUpdateTimeProgress()
        mListener?.onProgressChanged(Progress())
        removeAudioFocus()
        stopSelf()
    }

    /**
     * Only logs the error. Returning false tells MediaPlayer the error was not handled, so it goes
     * on to call onCompletion, which tears the service down.
     */
    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ->
                Timber.tag("MediaPlayer Error")
                    .d("MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK %s", extra)

            MediaPlayer.MEDIA_ERROR_SERVER_DIED ->
                Timber.tag("MediaPlayer Error")
                    .d("MEDIA ERROR SERVER DIED %s", extra)

            MediaPlayer.MEDIA_ERROR_UNKNOWN ->
                Timber.tag("MediaPlayer Error")
                    .d("MEDIA ERROR UNKNOWN %s", extra)
        }
        return false
    }

    //  Called when MediaPlayer is ready
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        playMedia()
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {}

    override fun onSeekComplete(mediaPlayer: MediaPlayer) {}

    override fun onInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        return false
    }

    /**
     * The position is in milliseconds, as with MediaPlayer.seekTo. It throws if no player exists.
     */
    fun setSeekerTo(progress: Int) {
        _mediaPlayer!!.seekTo(progress)
    }

    /**
     * Milliseconds as a Double. Like the duration below, it throws when no player exists.
     */
    val currentMediaPosition: Double
        get() = _mediaPlayer!!.currentPosition.toDouble()

    val currentMediaDuration: Double
        get() = _mediaPlayer!!.duration.toDouble()

    /**
     * Cancelling the scope ends polling. Clearing the flag makes the next start enter the
     * foreground again. stopMedia acts only if the player is still playing, and the player is
     * released whether it was playing or not.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
        setServiceStarted(false)
        if (_mediaPlayer != null) {
            stopMedia()
            _mediaPlayer!!.release()
        }
        removeAudioFocus()
    }

    /**
     * Receives a Progress about once a second while polling, and an empty Progress when playback
     * is stopped or completes.
     */
    interface OnProgressChangedListener {
        fun onProgressChanged(progress: Progress)
    }

    /**
     * Holds one listener at a time; passing null stops updates.
     */
    fun setProgressListener(onProgressChangedListener: OnProgressChangedListener?) {
        mListener = onProgressChangedListener
    }
}
