/*
 * Opens files of each kind in ViewNodeActivity and checks the viewer that each one gets. The
 * viewer pages through the folder's nodes in a ViewPager: shown returns the current page's
 * BaseNodeViewer, and swipe moves the pager by a number of pages. Most tests start from the
 * ViewerFixture account and open a named file. Others seed their own folder and tap through the
 * main screen. Audio is checked through the running StackMediaPlayerService and its notification,
 * and movies through MoviePlayerActivity and its player.
 */
package nl.cyrolia.stack.android.nodes.viewer;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.backend.UrlUtils;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.BaseNodeViewer;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.images.StackPhotoView;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.movie.MoviePlayerActivity;
import nl.cyrolia.stack.android.stackmediaplayer.StackMediaPlayerService;
import stackhost.ShadowAppServices;

/** Tapping a file in the list opens it in ViewNodeActivity, with the viewer of its kind. */
public class ViewNodeTest extends AppTest {

    private static BaseNodeViewer shown(ViewNodeActivity viewer) {
        // The adapter's viewer for the page the pager currently shows.
        return (BaseNodeViewer) viewer.getAdapter().getNodeViewer(((ViewPager) viewer.findViewById(R.id.nodeViewPager)).getCurrentItem());
    }

    private static void swipe(ViewNodeActivity viewer, int pages) throws Exception {
        ViewPager pager = viewer.findViewById(R.id.nodeViewPager);
        // Jumps straight to the target page, and a negative count moves backwards. The idle lets
        // the new page load.
        pager.setCurrentItem(pager.getCurrentItem() + pages);
        StubBackend.idle(100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageShowsItsPreviewAndATapTogglesFullScreen() throws Exception {
        ViewNodeActivity viewer = ViewerFixture.open(ViewerFixture.signInWithMedia(StubBackend.newAccount()), "a photo.png");

        // The image viewer's second child is the StackPhotoView that shows the preview.
        ImageView photo = ((StackPhotoView) shown(viewer).getChildAt(1)).getPhotoView();
        // The drawable turns into a BitmapDrawable only once the preview has arrived.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap preview = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(Color.RED, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));

        // A tap hides the action bar for full screen, and a second tap shows it again.
        photo.performClick();
        assertFalse(viewer.getSupportActionBar().isShowing());
        photo.performClick();
        assertTrue(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void textFileShowsItsContentsAfterASwipeAndATap() throws Exception {
        ViewNodeActivity viewer = ViewerFixture.open(ViewerFixture.signInWithMedia(StubBackend.newAccount()), "a photo.png");

        // The page after the photo is the text file.
        swipe(viewer, 1);
        assertEquals("b notes.txt", viewer.getCurrentNode().getName());
        // Tapping the first child loads the text, which is then awaited in the contents view.
        shown(viewer).getChildAt(0).performClick();

        TextView contents = shown(viewer).findViewById(R.id.contents);
        waitFor(() -> ViewerFixture.TEXT.equals(contents.getText().toString()));
        assertTrue(contents.isShown());
    }

    @Test
    public void pdfIsOfferedToAnotherAppOnceDownloaded() throws Exception {
        ViewNodeActivity viewer = ViewerFixture.open(ViewerFixture.signInWithMedia(StubBackend.newAccount()), "c paper.pdf");

        // The tap downloads the PDF and, once that is done, starts an activity to open it.
        shown(viewer).getChildAt(0).performClick();

        // peek does not consume the intent, so the get below still returns it.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The receiving app needs the read grant to open the FileProvider URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File downloaded = StackDownloadManager.getNodeCacheLocation(viewer, viewer.getCurrentNode());
        // The intent points at the cached download through the app's FileProvider authority, and
        // that file must hold the fixture's bytes.
        assertEquals(FileProvider.getUriForFile(viewer, "nl.cyrolia.stack.provider", downloaded), open.getData());
        assertArrayEquals(ViewerFixture.PDF, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void audioPlaysInTheMediaPlayerServiceAndItsNotificationPausesIt() throws Exception {
        ViewerFixture.open(ViewerFixture.signInWithMedia(StubBackend.newAccount()), "d song.mp3");

        // The service and its player may be null while playback starts, so they are checked in
        // order before isPlaying.
        waitFor(() -> mediaPlayerService() != null && mediaPlayerService().getMediaPlayer() != null && mediaPlayerService().isPlaying());
        StackMediaPlayerService service = mediaPlayerService();
        assertEquals(1042, service.getMediaPlayer().getDuration());
        Notification playing = notification();
        assertEquals("d song.mp3", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // While playing, the notification's first action is the pause label.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.media_pause), playing.actions[0].title.toString());

        // Fires the action's PendingIntent just as a tap on the notification would.
        playing.actions[0].actionIntent.send();
        waitFor(() -> !service.isPlaying());
        // Once paused, the same action slot offers play.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.media_play), notification().actions[0].title.toString());
    }

    @Test
    public void audioFirstInItsFolderPlays() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long music = account.mkdir(account.filesRoot(), "music");
        account.upload(music, "Aria.mp3", ViewerFixture.mp3(40));
        account.upload(music, "Bolero.mp3", ViewerFixture.mp3(40));
        Activity main = StubBackend.signIn(account);
        ViewerFixture.tapRow(main, "music");
        // The second tap opens Aria.mp3 from inside the music folder, and its started intent is
        // followed below.
        ViewerFixture.tapRow(main, "Aria.mp3");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AppRunner.follow(shadowOf(main).getNextStartedActivity());

        waitFor(() -> mediaPlayerService() != null && mediaPlayerService().getMediaPlayer() != null && mediaPlayerService().isPlaying());
        // The notification is titled with the file that was opened.
        assertEquals("Aria.mp3", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private static StackMediaPlayerService mediaPlayerService() {
        // Null until the service runs, hence the null checks in the waits.
        return (StackMediaPlayerService) ShadowAppServices.running(StackMediaPlayerService.class);
    }

    private static Notification notification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Takes the first posted notification, which here is the player's.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void movieOpensTheMoviePlayerStreamingItsDownloadUrl() throws Exception {
        ViewNodeActivity viewer = ViewerFixture.open(ViewerFixture.signInWithMedia(StubBackend.newAccount()), "e movie.mp4");

        shown(viewer).getChildAt(0).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), intent.getComponent().getClassName());
        Activity movie = AppRunner.follow(intent);

        Player player = ((PlayerView) movie.findViewById(R.id.videoView)).getPlayer();
        // The movie player streams the node's download URL instead of a local copy.
        assertEquals(UrlUtils.getDownloadUrl(movie, viewer.getCurrentNode().getId()), player.getCurrentMediaItem().playbackProperties.uri.toString());
        // The server answers the download only with the device token; the length is read from the file.
        waitFor(() -> player.getDuration() == 1000);
    }

    /** A cast session that ends while the movie plays locally hands playback to a new player and releases the old one. */
    @Test
    public void castSessionEndingOnAMovieReleasesItsOldPlayer() throws Exception {
        ViewNodeActivity viewer = ViewerFixture.open(ViewerFixture.signInWithMedia(StubBackend.newAccount()), "e movie.mp4");
        shown(viewer).getChildAt(0).performClick();
        Activity movie = AppRunner.follow(shadowOf(viewer).getNextStartedActivity());
        PlayerView view = movie.findViewById(R.id.videoView);
        // Keeps the first player's playback thread, because the player on the view is replaced
        // when the session ends.
        Thread playback = ((ExoPlayer) view.getPlayer()).getPlaybackLooper().getThread();

        SessionManager sessions = CastContext.getSharedInstance(movie).getSessionManager();
        sessions.startSession();
        // Ending the session right after starting it hands playback back to the device.
        sessions.endCurrentSession(true);

        // Waits up to ten seconds for the released player's thread to stop.
        playback.join(10000);
        assertFalse("the old player's thread still runs", playback.isAlive());
        // The replacement player's thread must be running.
        assertTrue(((ExoPlayer) view.getPlayer()).getPlaybackLooper().getThread().isAlive());
    }

    @Test
    public void folderEntryOpensThatFolderInTheList() throws Exception {
        Activity main = ViewerFixture.signInWithMedia(StubBackend.newAccount());
        ViewNodeActivity viewer = ViewerFixture.open(main, "a photo.png");

        // The page before the photo is the folder sub.
        swipe(viewer, -1);
        assertEquals("sub", viewer.getCurrentNode().getName());
        shown(viewer).findViewById(R.id.actualView).performClick();

        // The viewer closes itself and the main screen opens the folder, whose file inner.txt then
        // appears.
        assertTrue(viewer.isFinishing());
        waitFor(() -> ViewerFixture.find(main.getWindow().getDecorView(), "inner.txt") != null);
    }

    @Test
    public void swipingNearTheEndOfAFullPageLoadsTheNextPage() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long many = account.mkdir(account.filesRoot(), "many");
        for (int i = 0; i < 53; i++) {
            // 53 files, f00 to f52, whose zero-padded names sort in the same order.
            account.upload(many, String.format("f%02d.txt", i), new byte[] {'x'});
        }
        Activity main = StubBackend.signIn(account);
        ViewerFixture.tapRow(main, "many");
        ViewerFixture.tapRow(main, "f00.txt");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ViewNodeActivity viewer = (ViewNodeActivity) AppRunner.follow(shadowOf(main).getNextStartedActivity());
        // The viewer starts with a first page of 50 nodes.
        assertEquals(50, viewer.getNodes().size());

        for (int i = 0; i < 47; i++) {
            swipe(viewer, 1);
        }
        // 47 swipes reach index 47, and no further page has been loaded yet.
        assertEquals(50, viewer.getNodes().size());
        // Moving to index 48 comes near the end of the full page and triggers the load of the
        // remaining three.
        swipe(viewer, 1);

        waitFor(() -> viewer.getNodes().size() == 53);
        // Four more swipes reach index 52, the last file, and the title reads 53 of 53.
        swipe(viewer, 4);
        assertEquals("f52.txt", viewer.getCurrentNode().getName());
        assertEquals(viewer.getString(R.string.xOfy, "53", "53"), ((TextView) viewer.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void imageWhosePreviewTheServerCannotMakeShowsTheDownloadError() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        // Three bytes that do not form an image, so the server cannot make a preview for it.
        account.upload(account.filesRoot(), "broken.png", new byte[] {1, 2, 3});
        Activity main = StubBackend.signIn(account);
        ViewerFixture.tapRow(main, "broken.png");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ViewNodeActivity viewer = (ViewNodeActivity) AppRunner.follow(shadowOf(main).getNextStartedActivity());

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(viewer.getString(R.string.download_error_unknown), ShadowToast.getTextOfLatestToast());
        // The viewer stays on its first child instead of showing an image.
        assertEquals(0, shown(viewer).getDisplayedChild());
    }
}
