/*
 * Plays a movie node full-screen with ExoPlayer, either from a downloaded file given as a URI
 * extra or streamed over HTTP, and hands playback to a cast session when one connects. The
 * activity reads the node and the optional URI from intent extras, shows the node's preview image,
 * and wires three cast callbacks that move playback between local and remote. currentPosition is
 * the shared hand-off point: onPause, the cast button and remote progress updates write it, and
 * each new local player seeks to it. playbackState decides whether a freshly built player starts
 * playing; each player is built by playLocalVideo and released by onPause or a cast disconnect.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.movie

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource

import hirondelle.date4j.DateTime

import java.util.TimeZone

import kotlinx.coroutines.launch

import nl.capaxit.bundlestatelib.state.annotations.BundleState
import nl.capaxit.bundlestatelib.state.annotations.IntentExtra
import nl.capaxit.bundlestatelib.util.StringUtil
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.backend.NodeUrlHelper
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.UrlUtils
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.cast.CastEnabledActivity
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

import timber.log.Timber

class MoviePlayerActivity : CastEnabledActivity() {

    @IntentExtra(name = INTENT_NODE)
    private var node: Node? = null

    @IntentExtra(name = INTENT_URI)
    private var uri: String? = null

    private var exoPlayer: SimpleExoPlayer? = null

    /**
     * LOCAL means this device plays; REMOTE, set by the cast button, keeps any rebuilt local
     * player paused through playWhenReady.
     */
    private var playbackState = PlaybackState.LOCAL

    /**
     * Playback position in milliseconds, used to resume after a pause, a hand-off to casting or a
     * cast disconnect.
     */
    @BundleState
    private var currentPosition: Long = 0

    val bandwidthMeter2: BandwidthMeter = DefaultBandwidthMeter()
    val videoTrackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
    /**
     * The same selector instance is handed to every player that playLocalVideo builds.
     */
    val trackSelector: TrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
    /**
     * Shared by both the file-based and the HTTP media source factories.
     */
    val extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_player)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        set_toolbar(toolbar)
        val toolbarToUse = this@MoviePlayerActivity.get_toolbar()

        toolbarToUse?.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbarTextColor))
        setSupportActionBar(toolbarToUse)
        // The toolbar shows only when the isPortrait resource is true, which leaves landscape to
        // the video alone.
        toolbarToUse?.visibility = if (resources.getBoolean(R.bool.isPortrait)) View.VISIBLE else View.GONE

        loadAndDisplayMoviePreviewImage()


        // When a cast session connects, the local video is hidden behind the preview image and a
        // cast button appears; playback moves only when the user taps that button.
        onCastConnectedListener = {
            findViewById<Button>(R.id.videoCastButton).apply {
                visibility = View.VISIBLE
                setVideoPlayerVisibility(false)
                findViewById<Button>(R.id.videoCastButton).setOnClickListener {
                    playbackState = PlaybackState.REMOTE
                    setVideoPlayerVisibility(false)
                    node?.let {
                        // The local position is captured first so the remote player starts where
                        // local playback stopped, e.g. at 42000 ms.
                        currentPosition = exoPlayer?.currentPosition ?: 0
                        castMovie(it, currentPosition)
                        // playbackState is REMOTE at this point, so this evaluates to false and
                        // pauses the local player.
                        exoPlayer?.playWhenReady = playbackState == PlaybackState.LOCAL
                    }
                }
            }
        }
        // On disconnect, control returns to the device: the button hides, the video view shows
        // again, and a new local player resumes from currentPosition, which remote progress has
        // kept current.
        onCastDisconnectedListener = {
            setVideoPlayerVisibility(true)
            findViewById<Button>(R.id.videoCastButton).visibility = View.GONE
            playbackState = PlaybackState.LOCAL
            exoPlayer?.seekTo(currentPosition)
            // The player in use is released before playLocalVideo replaces it.
            exoPlayer?.release()
            playLocalVideo()
        }
        // Remote progress overwrites currentPosition, so a later disconnect resumes locally at the
        // cast's position.
        onCastProgressListener = { currentPosition = it }

        // Hides the status bar for full-screen playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Null when the activity was started without a node extra.
        title = node?.name
    }

    /**
     * Does nothing without a node; otherwise it fetches the preview URL in a coroutine and lets
     * Glide load that URL into the preview ImageView.
     */
    private fun loadAndDisplayMoviePreviewImage() {
        if (node != null) {
            val api = StackApiFactory.getInstance().stackCoroutinesApi
            // Current local time in milliseconds, passed as the offset argument to the preview URL
            // lookup.
            val offset = DateTime.now(TimeZone.getDefault()).getMilliseconds(TimeZone.getDefault())

            scope.launch {
                val previewImageUrl = NodeUrlHelper.getImagePreviewUrl(this@MoviePlayerActivity, node!!, offset, api) as String
                val glideUrl = GlideUrl(previewImageUrl)
                // RESOURCE stores only the decoded image in the disk cache, not the original
                // download.
                Glide.with(this@MoviePlayerActivity)
                        .load(glideUrl)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(findViewById<ImageView>(R.id.moviePreview))
            }
        }
    }

    /**
     * Keeps exactly one of the player view and the preview image visible at a time.
     */
    private fun setVideoPlayerVisibility(showVideoPlayer: Boolean) {
        findViewById<PlayerView>(R.id.videoView).visibility = if (showVideoPlayer) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.moviePreview).visibility = if (showVideoPlayer) View.GONE else View.VISIBLE
    }

    /**
     * Creates a new player on every call. onPause and a cast disconnect release it.
     */
    private fun playLocalVideo() {
        exoPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()
        findViewById<PlayerView>(R.id.videoView).setPlayer(exoPlayer)
        // A non-empty uri means a downloaded file is played; otherwise the node is streamed, which
        // requires node to be non-null.
        val mediaSource = if (!StringUtil.isNullOrEmpty(uri)) playLocalVideo(extractorsFactory) else streamVideo(extractorsFactory)
        exoPlayer?.prepare(mediaSource)
        // Starts playing at once only in the LOCAL state; under REMOTE the player is prepared but
        // stays paused.
        exoPlayer?.playWhenReady = playbackState == PlaybackState.LOCAL
        // Resumes where the previous player, a pause or a cast session left off, and starts at 0
        // on a first start.
        exoPlayer?.seekTo(currentPosition)
    }

    private fun streamVideo(extractorsFactory: ExtractorsFactory): MediaSource {
        // A fresh meter for each stream observes only this source's transfers.
        val bandwidthMeter = DefaultBandwidthMeter()
        // Connect and read timeouts are 5000 ms each, and redirects between http and https are
        // followed.
        val httpDataSourceFactory =
                DefaultHttpDataSourceFactory(StackApiFactory.userAgent(true), bandwidthMeter,
                        5000,
                        5000, true)
        // Every request carries the device token in the X-AppToken header.
        httpDataSourceFactory.defaultRequestProperties.set("X-AppToken", LoginPreferences.getDeviceToken().get())
        // The download URL is built from the node's id.
        return ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(UrlUtils.getDownloadUrl(this@MoviePlayerActivity, node!!.id)))
    }

    private fun playLocalVideo(extractorsFactory: ExtractorsFactory): MediaSource {
        val mediaDataSource = DataSpec(Uri.parse(uri))
        val fileDataSource = FileDataSource()
        // The file is opened up front; a failure to open is only logged, and a media source is
        // still returned.
        try {
            fileDataSource.open(mediaDataSource)
        } catch (e: FileDataSource.FileDataSourceException) {
            Timber.e(e)
        }
        // The factory hands out this one already-opened FileDataSource on every call.
        val factory = DataSource.Factory { fileDataSource }
        return ProgressiveMediaSource.Factory(factory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(uri)))
    }

    override fun onPause() {
        // The position is saved before release so the next player built by playLocalVideo can seek
        // back to it.
        currentPosition = exoPlayer?.currentPosition ?: 0
        exoPlayer?.release()
        super.onPause()
    }

    /**
     * Intent extra keys that NewActivityMovieViewer fills and that are read into node and uri.
     */
    companion object {
        const val INTENT_NODE = "nl.cyrolia.stack.nodes.viewer.movie.Node"
        const val INTENT_URI = "nl.cyrolia.stack.nodes.viewer.movie.Uri"
        private const val TAG = "MoviePlayerActivity"
    }

}
