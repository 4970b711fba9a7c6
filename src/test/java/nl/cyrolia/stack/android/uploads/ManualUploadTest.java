/*
 * Drives manual uploads end to end: a test taps the upload button and answers the chooser with
 * content URIs, and the app reads the picked files and sends them to the stub backend. Picked
 * files are bytes written to the cache's "picked" folder. PickerProvider, registered under
 * AUTHORITY before each test, serves their names, sizes and contents. The static onOpen hook lets
 * a test act on the server at the moment the provider first opens a file. Once the upload work
 * ends, uploadsScreen() opens the uploads screen and returns the manual uploads its view model
 * holds; the tests check their status, chunks and saved error code along with the server's files.
 */
package nl.cyrolia.stack.android.uploads;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.backup.common.domain.UploadFileProgress;
import nl.cyrolia.stack.android.backup.common.domain.UploadFileStatus;
import nl.cyrolia.stack.android.uploads.ui.UploadStatusFragment;
import nl.cyrolia.stack.android.util.preferences.BackupPreferences;
import nl.cyrolia.stack.android.workmanager.WorkerTags;

/** The upload FAB, the system picker's files uploaded in 1 MiB chunks into the shown folder (the files root), and the uploads screen. */
public class ManualUploadTest extends AppTest {

    /**
     * Authority of the content URIs that file() makes; picker() registers the provider under it.
     */
    private static final String AUTHORITY = "picker.test";

    @Before
    public void picker() {
        // Clears any hook a previous test left unused, then registers a provider for this test.
        onOpen = null;
        Robolectric.setupContentProvider(PickerProvider.class, AUTHORITY);
    }

    @Test
    public void pickedFilesAreUploadedInChunksAndListedAsDone() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        // 5 MiB / 2 = 2,621,440 bytes, which is two full 1 MiB chunks plus one half-MiB chunk,
        // hence the 3 chunks asserted below.
        byte[] big = new byte[5 * 1024 * 1024 / 2];
        // A fixed seed gives the same bytes on every run.
        new Random(12).nextBytes(big);
        byte[] text = "a small note\n".getBytes(StandardCharsets.UTF_8);
        Activity main = StubBackend.signIn(account);

        pick(main, file("big.bin", big), file("note.txt", text));
        // Both uploaded files must appear as rows in the shown folder before the server copies are
        // compared.
        waitFor(() -> rows(main).contains("big.bin") && rows(main).contains("note.txt"));

        assertArrayEquals(big, account.download(account.id("files/big.bin")));
        assertArrayEquals(text, account.download(account.id("files/note.txt")));
        List<UploadFileProgress> uploads = uploadsScreen(main);
        for (String name : new String[] {"big.bin", "note.txt"}) {
            UploadFileProgress upload = upload(uploads, name);
            assertTrue(name, upload.isFinished() && upload.getStatus() != UploadFileStatus.FAILED);
        }
        assertEquals(3, upload(uploads, "big.bin").getChunks().size());
    }

    @Test
    public void aNameThatExistsInTheFolderEndsFailedAndLeavesTheServerFileAlone() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        byte[] theirs = "written by another client".getBytes(StandardCharsets.UTF_8);
        account.upload(account.filesRoot(), "taken.txt", theirs);
        Activity main = StubBackend.signIn(account);

        // The picked name matches a file that already exists in the files root.
        pick(main, file("taken.txt", "mine".getBytes(StandardCharsets.UTF_8)));

        assertEquals(UploadFileStatus.FAILED, upload(uploadsScreen(main), "taken.txt").getStatus());
        // The server's 409 is kept as the latest error code, and the other client's file keeps its
        // bytes.
        assertEquals("409", new BackupPreferences(main).getLatestErrorCode());
        assertArrayEquals(theirs, account.download(account.id("files/taken.txt")));
    }

    @Test
    public void storageFullWhileUploadingEndsFailedWithItsNotification() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        Activity main = StubBackend.signIn(account);
        // Another client fills the account once the upload has started and the file is being read.
        onOpen = () -> {
            try {
                // With this filler in place the upload is expected to end with the server's 507.
                account.upload(account.filesRoot(), "filler.bin", new byte[99 * 1024 * 1024]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };

        // Same size as big.bin above, so the file is read in several chunks and the filler lands
        // after the upload has begun.
        pick(main, file("large.bin", new byte[5 * 1024 * 1024 / 2]));

        assertEquals(UploadFileStatus.FAILED, upload(uploadsScreen(main), "large.bin").getStatus());
        assertEquals("507", new BackupPreferences(main).getLatestErrorCode());
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // The failure notification is read back by its id, 1000.
        Notification shown = shadowOf(notifications).getNotification(1000);
        assertEquals(main.getString(R.string.notification_upload_failed_title),
            shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void storageFullBeforeTheUploadStartsEndsFailedWithItsNotification() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        // The filler is in place before sign-in, so the failure is expected as soon as the upload
        // starts.
        account.upload(account.filesRoot(), "filler.bin", new byte[100 * 1024 * 1024]);
        Activity main = StubBackend.signIn(account);

        pick(main, file("note.txt", "a small note\n".getBytes(StandardCharsets.UTF_8)));

        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // The notification is waited for here because nothing before this line waits for the
        // upload work.
        waitFor(() -> shadowOf(notifications).getNotification(1000) != null);
        assertEquals(main.getString(R.string.notification_upload_failed_title),
            shadowOf(notifications).getNotification(1000).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(UploadFileStatus.FAILED, upload(uploadsScreen(main), "note.txt").getStatus());
        assertEquals("507", new BackupPreferences(main).getLatestErrorCode());
    }

    // ---- the picker, the server, the screens ----

    /** Run once when the provider first opens a picked file. */
    private static volatile Runnable onOpen;

    /** A content URI the picker hands back, served by a provider of the run. */
    private static Uri file(String name, byte[] bytes) throws Exception {
        // Each file goes into the cache's picked folder under its own name; PickerProvider finds
        // it again by the URI's last segment.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), bytes);
        // The URI names only the file, so two picks with the same name share one file.
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    /** Taps the upload FAB item and answers the chooser with the given files, as the system picker would. */
    private static void pick(Activity main, Uri... uris) throws Exception {
        // The upload item is expected to start an ACTION_CHOOSER intent, which Robolectric records
        // instead of showing.
        main.findViewById(R.id.actionUpload).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A single file goes in the intent's data and several go in ClipData, the two forms a
        // picker uses; the read grant flag is set as a picker would set it.
        Intent data = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            // The ClipData starts with the first URI and an empty label; the remaining URIs are
            // added as items.
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            data.setClipData(clip);
        }
        // Delivers the result for the recorded chooser intent, then idles so that the app starts
        // the upload.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the uploads screen from the drawer; the uploads its view state shows on the manual tab. */
    private static List<UploadFileProgress> uploadsScreen(Activity main) throws Exception {
        WorkManager workManager = WorkManager.getInstance(main);
        // Waits until every work item of the manual upload unique work has finished; an empty list
        // also passes, because allMatch holds when there are no items.
        waitFor(() -> {
            try {
                return workManager.getWorkInfosForUniqueWork(WorkerTags.TAG_MANUAL_UPLOAD_WORKER).get().stream()
                    .allMatch(info -> info.getState().isFinished());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        main.findViewById(R.id.menuUploads).performClick();
        // Gives time to the backend and then to the main looper, one second on the looper's clock,
        // so the screen's data can load.
        StubBackend.idle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UploadStatusFragment fragment = (UploadStatusFragment) ((AppCompatActivity) main).getSupportFragmentManager()
            .findFragmentByTag("uploadsFragment");
        // Polls until the view state lists at least one manual upload.
        waitFor(() -> !fragment.getViewModel().getUploadsViewState().getValue().getManualUploads().isEmpty());
        return fragment.getViewModel().getUploadsViewState().getValue().getManualUploads();
    }

    private static UploadFileProgress upload(List<UploadFileProgress> uploads, String name) {
        // Returns the first upload with that name, and fails the test, naming the file, if there
        // is none.
        return uploads.stream().filter(u -> u.getName().equals(name)).findFirst().orElseThrow(() -> new AssertionError(name));
    }

    /**
     * Collects the titles of all RecyclerView rows in the window.
     */
    private static List<String> rows(Activity main) {
        List<String> names = new ArrayList<>();
        collect(main.getWindow().getDecorView(), names);
        return names;
    }

    private static void collect(View view, List<String> out) {
        // A view whose parent is a RecyclerView counts as a row: its title is taken if it has one,
        // and its children are not searched.
        if (view.getParent() instanceof RecyclerView) {
            TextView title = view.findViewById(R.id.title);
            if (title != null) {
                out.add(title.getText().toString());
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The picked files, as a document provider serves them: name and size, and their bytes. */
    public static class PickerProvider extends ContentProvider {
        /**
         * Maps a URI to the same cache file that file() wrote.
         */
        private File file(Uri uri) {
            return new File(new File(getContext().getCacheDir(), "picked"), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with the display name and byte size, the columns a picked document reports.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Reads and clears the hook before running it, so the hook runs on the first open
            // only.
            Runnable run = onOpen;
            onOpen = null;
            if (run != null) {
                run.run();
            }
            // Opens the cache file read-only.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are refused: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
