/*
 * Shows a downloaded audio node in the inflated audio_player layout and drives playback through a
 * bound StackMediaPlayerService. displayNode updates the preview and requests the download.
 * downloadComplete stores the file Uri and then either starts and binds the service, or, if
 * already bound, hands it the new file. Once connected, the service receives the file as a
 * MediaInfo and registers this view as its progress listener. Each Progress update then sets the
 * seek bar, time labels and play button icon. The play, seek and stop paths reach the binder only
 * while serviceBound is true, and cleanup unbinds.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.UrlUtils;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.nodes.viewer.ViewNodeActivity;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.BaseNodeViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.LazyPreviewView;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.PreviewAndProgress;
import nl.cyrolia.stack.android.stackmediaplayer.MediaInfo;
import nl.cyrolia.stack.android.stackmediaplayer.Progress;
import nl.cyrolia.stack.android.stackmediaplayer.StackMediaPlayerService;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;

import rx.subscriptions.CompositeSubscription;

public class AudioViewer extends BaseNodeViewer implements StackMediaPlayerService.OnProgressChangedListener {

	/**
	 * Assigned in onServiceConnected and null before that, so any call to binder.getService()
	 * depends on the connection having arrived.
	 */
	private StackMediaPlayerService.LocalBinder binder;
	/**
	 * Set by downloadComplete; while it is null, playAudioFile does nothing and the album art
	 * falls back to the placeholder.
	 */
	private Uri audioFileLocation;

	/**
	 * Becomes true only after a connection for a node whose name lacks ".wma", and false again
	 * when the service disconnects.
	 */
	boolean serviceBound = false;

	private LazyPreviewView previewView;

	private ImageView playButton;
	private ImageView nextButton;
	private ImageView prevButton;
	private ImageView albumArt;
	private SeekBar seekBar;
	private ViewNodeActivity viewNodeActivity;
	private TextView durationText;
	private TextView progressText;
	private TextView mediaTitle;

	@Override
	protected boolean displayNodeImmediately() {
		return false;
	}

	public AudioViewer(Context context, CompositeSubscription compositeSubscription) {
		this(context, null, compositeSubscription);
	}

	public AudioViewer(Context context, AttributeSet attrs, CompositeSubscription compositeSubscription) {
		super(context, attrs, compositeSubscription);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layoutView = inflater.inflate(R.layout.audio_player, this);
		SuperAndroidQuery q = new SuperAndroidQuery(layoutView);
		// The context must be a ViewNodeActivity or this cast throws; the previous and next
		// buttons use it to change the shown node.
		viewNodeActivity = (ViewNodeActivity) context;

		playButton = findViewById(R.id.Play);
		nextButton = q.id(R.id.Next).getImageView();
		prevButton = q.id(R.id.Previous).getImageView();
		seekBar = findViewById(R.id.seekBar);
		durationText = findViewById(R.id.durationText);
		progressText = findViewById(R.id.progressText);
		mediaTitle = findViewById(R.id.mediaTitle);
		albumArt = q.id(R.id.albumArt).getImageView();

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the service is bound are ignored.
				if (serviceBound) {
					playOrPauseMedia();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the finger lifts, passing the bar's progress in the same units
				// that setProgress fills from Progress positions.
				if (serviceBound) {
					binder.getService().setSeekerTo(seekBar.getProgress());
				}
			}
		});


		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serviceBound) {
					stopMediaPlaying();
				}
				// Playback is stopped only if bound, but the activity is always asked to step one
				// node back.
				viewNodeActivity.setPosition(-1);
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serviceBound) {
					stopMediaPlaying();
				}
				viewNodeActivity.setPosition(+1);
			}
		});
	}

	//Handle play / pause
	private void playOrPauseMedia() {
		// The icon is chosen from the state before the toggle: while playing it passes true, so
		// the play icon shows as playback pauses.
		playButtonController(binder.getService().isPlaying());
		if (binder.getService().isPlaying()) {
			binder.getService().pauseMedia();
		} else {
			binder.getService().playMedia();
		}
	}

	private void stopMediaPlaying() {
		if (binder.getService().isPlaying()) {
			playButtonController(true);
			binder.getService().stopMedia();
		}
	}

	/**
	 * Passing true shows the play drawable and false the pause drawable, so callers pass true when
	 * playback is paused or about to be; setProgress passes !isPlaying.
	 */
	private void playButtonController(boolean isPlaying) {
		if (isPlaying) {
			playButton.setImageDrawable(getResources().getDrawable(R.drawable.cast_ic_expanded_controller_play));

		} else {
			playButton.setImageDrawable(getResources().getDrawable(R.drawable.cast_ic_expanded_controller_pause));
		}
	}

	@Override
	protected PreviewAndProgress getPreviewAndProgressView(Context context) {
		// Keeps the created preview so beforeDownload can update it and attach its click handler.
		return this.previewView = new LazyPreviewView(context);
	}

	@Override
	protected void beforeDownload(final Node node) {
		this.previewView.update(node);
		// Offline-available nodes start downloading on a posted runnable; other nodes wait for a
		// tap on the preview.
		if (isNodeOffLineAvailable(node)) {
			this.post(new Runnable() {
				@Override
				public void run() {
					AudioViewer.this.downloadContent(node);
				}
			});
		} else {
			this.previewView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioViewer.this.downloadContent(node);
				}
			});
		}
	}

	//When download is complete and service is not bound yet, start the service and bind it
	@Override
	public void downloadComplete(Node node, Uri audioFileLocation) {
		this.audioFileLocation = audioFileLocation;

		if (!serviceBound) {
			Intent playerIntent = new Intent((Activity) getContext(), StackMediaPlayerService.class);
			// The foreground start happens only if the service reports it is not yet started;
			// binding follows either way.
			if (!StackMediaPlayerService.Companion.isServiceStarted()) {
				startMediaServiceAsForegroundService(playerIntent);
			}
			// BIND_AUTO_CREATE creates the service if needed, and the result arrives later in
			// serviceConnection.
			getContext().bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			//Service is already bound, so play the new file
			playAudioFile();
		}
	}

	private void updateTitle() {
		MediaInfo eventInfo = binder.getService().getMediaInfo();
		mediaTitle.setText(eventInfo.getName());
	}

	private void startMediaServiceAsForegroundService(Intent playerIntent) {
		ContextCompat.startForegroundService(getContext(), playerIntent);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Any node name containing ".wma", such as "song.wma", is refused: a toast shows, the
			// controls are hidden and serviceBound stays false.
			if (!getNode().getName().contains(".wma")) {
				binder = (StackMediaPlayerService.LocalBinder) service;
				playAudioFile();
				serviceBound = true;
				// Reads the current progress once so the labels and bar are filled before the
				// first listener callback.
				Progress current = binder.getService().getMediaProgress(binder.getService().getMediaPlayer());
				setProgress(current);
			} else {
				Toast.makeText(viewNodeActivity, "WMA files are not supported by the STACK audio player.", Toast.LENGTH_LONG).show();
				setUiUnplayable();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; the binder reference stays.
			serviceBound = false;
		}
	};

	/** BaseNodeViewer overrides */

	@Override
	public void displayNode() {
		super.displayNode();
		Node node = getNode();
		beforeDownload(node);
		// The preview is prepared before the download is requested.
		downloadContent(node);
	}

	@Override
	public Uri getDownloadUrl(Node node) {
		// The download address is built from the node id, not its name.
		return Uri.parse(UrlUtils.getDownloadUrl(AudioViewer.this.getContext(), node.getId()));
	}

	/* Let go of the Service Binding when no longer using it */
	@Override
	public void cleanup() {
		if (serviceConnection != null) {
			try {
				// Unbinding a connection that was never bound throws, for instance when cleanup
				// runs before any download completed; the catch absorbs that.
				AudioViewer.this.getContext().unbindService(serviceConnection);
			} catch (Throwable e) {
			}
		}
	}

	private void setUiUnplayable() {
		// Leaves only the placeholder art and the node name visible.
		albumArt.setImageResource(R.drawable.file_sound);
		playButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		prevButton.setVisibility(View.INVISIBLE);
		seekBar.setVisibility(View.INVISIBLE);

		mediaTitle.setText(getNode().getName());
		progressText.setVisibility(View.INVISIBLE);
		durationText.setVisibility(View.INVISIBLE);

	}

	private void playAudioFile() {
		if (audioFileLocation != null) {
			// The service later returns this name through getMediaInfo, which updateTitle shows.
			MediaInfo src = new MediaInfo(audioFileLocation, getNode().getName());
			binder.getService().playNewMedia(src);
			// After this, onProgressChanged receives the service's updates.
			binder.getService().setProgressListener(this);
			updateAudioInfoView();
		}
	}

	private void updateAudioInfoView() {
		updateTitle();
		showAlbumArtOrPlaceholder();
	}

	private void showAlbumArtOrPlaceholder() {
		// Embedded artwork is read only on Android R (API 30) and later; older versions, a null
		// Uri, a file without a picture or any exception all show the file_sound placeholder.
		if (audioFileLocation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()){
				retriever.setDataSource(getContext(), audioFileLocation);
				byte[] albumArtBytes = retriever.getEmbeddedPicture();
				if (albumArtBytes != null) {
					Bitmap bitmapFactory = BitmapFactory.decodeByteArray(albumArtBytes, 0, albumArtBytes.length);
					albumArt.setImageBitmap(bitmapFactory);
				}
				else {
					albumArt.setImageResource(R.drawable.file_sound);
				}
				albumArt.setAdjustViewBounds(true);
			} catch (Exception ignored) {
				albumArt.setImageResource(R.drawable.file_sound);
				albumArt.setAdjustViewBounds(true);
			}
		}
		else {
			albumArt.setImageResource(R.drawable.file_sound);
			albumArt.setAdjustViewBounds(true);
		}
	}

	/** Interface implementations */

	//Provided by the observer
	@Override
	public void onProgressChanged(Progress current) {
		setProgress(current);
	}

	private void setProgress(Progress current) {
		seekBar.setMax(current.getMaxDuration());
		seekBar.setProgress(current.getPosition());
		// Example: a max duration of 185000 gives 185 seconds, so 3 minutes and 5 seconds, shown
		// as "3:05"; a position of 59999 gives "0:59".
		int totalMinutes = current.getMaxDuration() / 1000 / 60;
		int totalSeconds = (current.getMaxDuration() / 1000) % 60;
		int currentMinutes = current.getPosition() / 1000 / 60;
		int currentSeconds = (current.getPosition() / 1000) % 60;


		String progressString = getFormattedString(currentMinutes, currentSeconds);
		String durationString = getFormattedString(totalMinutes, totalSeconds);
		progressText.setText(progressString);
		durationText.setText(durationString);
		// The icon follows the reported state, showing play while paused and pause while playing.
		playButtonController(!current.isPlaying());
	}

	private String getFormattedString(int minutes, int seconds) {
		// Seconds under 10 get a leading zero, but minutes are never padded, so 65 minutes shows
		// as "65:00".
		if (seconds < 10) {
			return minutes + ":0" + seconds;
		}
		return minutes + ":" + seconds;
	}
}
