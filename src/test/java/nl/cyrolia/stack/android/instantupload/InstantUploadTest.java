/*
 * Drives instant upload end to end on Robolectric. Each test signs an account into the stub
 * backend, turns photo or video upload on through the settings screen, adds rows to the media
 * store as a camera would, and polls the server's folder listing until the uploads land. Work runs
 * on the main looper, so every wait goes through waitLong, which moves real time and the looper's
 * clock forward together. Tests that switch upload on first wait for KEY_LAST_UPLOADED_TIMESTAMP
 * in the STACK preferences. Only then do they add media dated after the current second, so the new
 * items fall after that mark. Results are checked through the server's HTTP API and the local
 * upload status store.
 */
package nl.cyrolia.stack.android.instantupload;

import static nl.cyrolia.stack.StubBackend.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkManager;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress;
import nl.cyrolia.stack.android.backup.common.domain.UploadKind;
import nl.cyrolia.stack.android.common.select.SelectFolderActivity;
import nl.cyrolia.stack.android.util.database.UploadStatusRepository;
import nl.cyrolia.stack.android.workmanager.WorkerTags;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class InstantUploadTest extends AppTest {

    /** The app's preferences file. */
    private static final String STACK = "STACK";

    @Test
    public void newPhotosGoToTheChosenFolder() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        // The target folder must exist on the server before the chooser can list it.
        account.mkdir(account.filesRoot(), "Camera uploads");
        grantMediaPermissions();
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);
        main.findViewById(R.id.menuSettings).performClick();
        idle(200);

        // The upload folder is picked before photos are switched on, so the first run already has
        // Camera uploads as its target.
        main.findViewById(R.id.uploadPathLayout).performClick();
        chooseFolder(main, "Camera uploads");
        main.findViewById(R.id.instantPictureUpload).performClick();
        // The first run of the chain marks the time from which photos count as new.
        waitLong(() -> main.getSharedPreferences(STACK, 0).contains("KEY_LAST_UPLOADED_TIMESTAMP"));

        // Both photos are dated after the whole current second, at now + 1 and now + 2, so they
        // fall past the mark set above. Dividing by 1000 gives the seconds that DATE_ADDED holds.
        long now = System.currentTimeMillis() / 1000;
        takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.jpg", "image/jpeg", now + 1);
        takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_2.jpg", "image/jpeg", now + 2);

        // Waiting on the count first keeps the list comparison from racing the second upload. The
        // comparison then also fixes the order of the listing.
        waitLong(() -> server(account, "files/Camera uploads").size() == 2);
        assertEquals(List.of("IMG_1.jpg", "IMG_2.jpg"), server(account, "files/Camera uploads"));
    }

    @Test
    public void aNewVideoGoesToTheInstantUploadFolder() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        grantMediaPermissions();
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);
        main.findViewById(R.id.menuSettings).performClick();
        idle(200);

        main.findViewById(R.id.instantVideoUpload).performClick();
        waitLong(() -> main.getSharedPreferences(STACK, 0).contains("KEY_LAST_UPLOADED_TIMESTAMP"));
        takeMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_1.mp4", "video/mp4", System.currentTimeMillis() / 1000 + 1);

        // No folder was chosen in this test, so the video is expected in InstantUpload under
        // files.
        waitLong(() -> server(account, "files/InstantUpload").size() == 1);
        assertEquals(List.of("VID_1.mp4"), server(account, "files/InstantUpload"));
    }

    /** Photos added to the media store in the same second are all uploaded. */
    @Test
    public void photosOfTheSameSecondAreAllUploaded() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        photosOn(account);

        // All three photos share one DATE_ADDED second, one past the current one. The test
        // therefore covers media whose timestamps tie: each of the three must be uploaded, not
        // only one of them.
        long second = System.currentTimeMillis() / 1000 + 1;
        takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.jpg", "image/jpeg", second);
        takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_2.jpg", "image/jpeg", second);
        takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_3.jpg", "image/jpeg", second);

        waitLong(() -> server(account, "files/InstantUpload").size() == 3);
        assertEquals(List.of("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg"), server(account, "files/InstantUpload"));
    }

    /** A photo whose upload failed on a full account, uploaded once there is room, is listed once. */
    @Test
    public void aPhotoRetriedAfterAFullAccountIsListedOnce() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        // A 100 MiB filler (100 * 1024 * 1024 bytes) is uploaded before sign-in. The test relies
        // on it to leave no room for the photo.
        account.upload(account.filesRoot(), "filler.bin", new byte[100 * 1024 * 1024]);
        FragmentActivity main = photosOn(account);
        takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.jpg", "image/jpeg", System.currentTimeMillis() / 1000 + 1);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // The wait ends once the app posts a notification under id 1000. The test takes that as
        // the sign that the upload did not go through.
        waitLong(() -> shadowOf(notifications).getNotification(1000) != null);

        // Deletes the filler and empties the trash through the API, so the photo fits.
        account.delete(account.id("files/filler.bin"));
        account.send(new Request.Builder().url(StubBackend.url() + "/api/v2/trash").delete());
        // Two clicks switch photo upload off and on again, which starts its work anew for the
        // pending photo.
        main.findViewById(R.id.instantPictureUpload).performClick();
        main.findViewById(R.id.instantPictureUpload).performClick();

        waitLong(() -> server(account, "files/InstantUpload").size() == 1);
        // The upload status store must hold one INSTANT_UPLOAD record for the photo. A record for
        // the failed attempt plus one for the retry would fail this.
        List<UploadFileProgress> uploads = new UploadStatusRepository(main).retrieveUploads(UploadKind.INSTANT_UPLOAD);
        assertEquals(1, uploads.size());
        assertEquals("IMG_1.jpg", uploads.get(0).getName());
    }

    /** A manual upload while instant upload waits for new photos leaves instant upload running. */
    @Test
    public void aNewPhotoIsUploadedAfterAManualUpload() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        FragmentActivity main = photosOn(account);
        // This photo is dated 60 seconds before now, so it counts as old for instant upload. It
        // reaches the server only through the manual upload below.
        Uri old = takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_0.jpg", "image/jpeg", System.currentTimeMillis() / 1000 - 60);

        main.findViewById(R.id.menuAllFiles).performClick();
        idle(200);
        // The upload action starts a picker activity. Handing its result back with the media store
        // URI stands for choosing IMG_0 in it.
        main.findViewById(R.id.actionUpload).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(old));
        // Waits for both the file on the server and every manual-upload work item to finish. The
        // new photo is therefore taken only after the manual run is over.
        waitLong(() -> server(account, "files").contains("IMG_0.jpg") && uploadWorkFinished(main, WorkerTags.TAG_MANUAL_UPLOAD_WORKER));
        takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.jpg", "image/jpeg", System.currentTimeMillis() / 1000 + 1);

        waitLong(() -> server(account, "files/InstantUpload").size() == 1);
        assertEquals(List.of("IMG_1.jpg"), server(account, "files/InstantUpload"));
    }

    /** Instant upload turned on after a manual upload has finished is scheduled. */
    @Test
    public void instantUploadTurnedOnAfterAManualUploadIsScheduled() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        grantMediaPermissions();
        // The old photo is added before sign-in, and instant upload stays off during the manual
        // upload.
        Uri old = takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_0.jpg", "image/jpeg", System.currentTimeMillis() / 1000 - 60);
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);
        main.findViewById(R.id.actionUpload).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(old));
        waitLong(() -> server(account, "files").contains("IMG_0.jpg") && uploadWorkFinished(main, WorkerTags.TAG_MANUAL_UPLOAD_WORKER));

        main.findViewById(R.id.menuSettings).performClick();
        idle(200);
        main.findViewById(R.id.instantPictureUpload).performClick();
        idle(200);

        // uploadWorkFinished returns true for a name with no work at all, because allMatch over an
        // empty list is true. A false result therefore means work under the instant upload name
        // exists and has not finished.
        assertFalse("instant upload is scheduled", uploadWorkFinished(main, WorkerTags.TAG_INSTANT_UPLOAD_WORKER));
    }

    /** Turning videos off while photos stay on leaves the shared upload running: a new photo is still uploaded. */
    @Test
    public void aNewPhotoIsUploadedAfterVideosAreTurnedOff() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        grantMediaPermissions();
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);
        main.findViewById(R.id.menuSettings).performClick();
        idle(200);

        // Photos on, videos on, then videos off: the last click must not stop the work that photos
        // still need.
        main.findViewById(R.id.instantPictureUpload).performClick();
        main.findViewById(R.id.instantVideoUpload).performClick();
        main.findViewById(R.id.instantVideoUpload).performClick();
        waitLong(() -> main.getSharedPreferences(STACK, 0).contains("KEY_LAST_UPLOADED_TIMESTAMP"));
        takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.jpg", "image/jpeg", System.currentTimeMillis() / 1000 + 1);

        waitLong(() -> server(account, "files/InstantUpload").size() == 1);
        assertEquals(List.of("IMG_1.jpg"), server(account, "files/InstantUpload"));
    }

    // ---- helpers ----

    /** Signs in and turns instant photo upload on in the settings; returns once its chain has marked the time from which photos count as new. */
    static FragmentActivity photosOn(StubBackend.Account account) throws Exception {
        grantMediaPermissions();
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);
        main.findViewById(R.id.menuSettings).performClick();
        idle(200);
        main.findViewById(R.id.instantPictureUpload).performClick();
        waitLong(() -> main.getSharedPreferences(STACK, 0).contains("KEY_LAST_UPLOADED_TIMESTAMP"));
        return main;
    }

    /**
     * Grants the per-type media read permissions and the older external storage read permission,
     * so the app's permission checks pass at whichever API level the test runs.
     */
    static void grantMediaPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A camera app saves a new picture or video in the media store. */
    static Uri takeMedia(Uri collection, String name, String mimeType, long dateAdded) throws Exception {
        // Inserts through the application's content resolver, so the row lands in the same media
        // store the app queries. The returned URI is the new row.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        values.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "com.android.camera");
        // DATE_ADDED is in seconds, which is why callers divide currentTimeMillis by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.MediaColumns.SIZE, 3000L);
        Uri row = resolver.insert(collection, values);
        // Writes 3000 zero bytes, so the stored content matches the SIZE of 3000 set above. The
        // stream is closed before returning.
        try (OutputStream out = resolver.openOutputStream(row)) {
            out.write(new byte[3000]);
        }
        return row;
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds (work waits on both). */
    static void waitLong(Supplier<Boolean> condition) throws Exception {
        // Gives up after 90 seconds of real time with an AssertionError. The condition is checked
        // before any idling, so a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 90000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round sleeps 100 ms of wall time and then moves the looper 100 ms forward,
            // keeping the two clocks in step.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** In the folder chooser the settings started, opens the folder, confirms it, and hands the result back. */
    static void chooseFolder(FragmentActivity main, String folder) throws Exception {
        // The settings screen must have just started the chooser for a result. Its intent is used
        // both to build the chooser and to route the result back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SelectFolderActivity chooser = Robolectric.buildActivity(SelectFolderActivity.class, started.intent).setup().get();
        // Waits until the chooser has loaded its listing and shows a row titled with the folder's
        // name.
        StubBackend.waitFor(() -> row(chooser, folder) != null);
        row(chooser, folder).performClick();
        // The title changing to the folder's name shows the chooser has opened that folder, so the
        // confirm below picks it.
        StubBackend.waitFor(() -> chooser.getTitle().toString().equals(folder));
        chooser.findViewById(R.id.upload).performClick();
        // Hands the chooser's result code and intent to the main activity, as the system would
        // when the chooser finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle(200);
    }

    /** Whether all upload work under the unique name has finished. */
    private static boolean uploadWorkFinished(Activity main, String name) {
        try {
            // Blocks on the future. Any failure is rethrown as an AssertionError, so the method
            // can run inside the lambdas waitLong takes, which cannot throw checked exceptions.
            return WorkManager.getInstance(main).getWorkInfosForUniqueWork(name).get().stream()
                .allMatch(info -> info.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the chooser row whose title equals the name, or returns null. The list is measured and
     * laid out at 1000 by 4000 pixels first, so it binds rows for its loaded items before they are
     * searched.
     */
    private static View row(Activity activity, String name) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.filesRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The names in a folder on the server, through its HTTP API. */
    static List<String> server(StubBackend.Account account, String path) {
        try {
            // Looks up the folder's id by its path. Uri.encode keeps the slashes but escapes the
            // space in Camera uploads as %20. A missing X-Id header gives an empty list, so the
            // waits on size simply keep polling until the folder exists.
            String id = account.send(new Request.Builder().url(StubBackend.url() + "/api/v2/node-id?path=" + Uri.encode(path, "/"))).header("X-Id");
            return id == null ? List.of() : account.names("nodes?depth=1&parentID=" + id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
