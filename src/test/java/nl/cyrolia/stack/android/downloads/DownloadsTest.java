/*
 * Signs in with a stub account holding uploaded files and drives the list's long-press menu (send,
 * open with, make available offline, remove offline), a plain tap, and an ACTION_GET_CONTENT
 * request. It then checks the intents, files, gallery rows and toasts that result. A row is found
 * by walking the view tree for a RecyclerView child whose title matches. Content URIs are read
 * back through the application's ContentResolver, so each test compares the exact bytes served by
 * StubBackend.
 */
package nl.cyrolia.stack.android.downloads;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.select.SelectFileActivity;
import nl.cyrolia.stack.android.common.views.NodesView;
import nl.cyrolia.stack.android.offline.OfflineManager;

import okhttp3.Request;

/** Send, open with, offline copies and the GET_CONTENT picker, each downloading through the host's DownloadManager. */
public class DownloadsTest extends AppTest {

    /**
     * Shared content for the text files; downloads are compared with it byte for byte.
     */
    private static final byte[] TEXT = "hello from the server".getBytes(StandardCharsets.UTF_8);

    @Test
    public void sendOffersTheFileToOtherAppsAsAContentUri() throws Exception {
        Activity main = signInWith("notes.txt", TEXT);

        row(main, "notes.txt").performLongClick();
        shadowOf(main).clickMenuItem(R.id.send);
        // The chooser starts only after the download, so the test polls for it instead of reading
        // right after the menu click.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme means the receiving app gets a provider URI, not a file path; reading
        // it back must give the server's bytes.
        assertEquals("content", stream.getScheme());
        assertArrayEquals(TEXT, read(stream));
        StubBackend.idle(100);
        // After a short idle, the progress dialog shown during the download must be gone.
        assertNull(((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("downloadProgressDialog"));
    }

    @Test
    public void openWithHandsThePdfToAViewerWithItsMime() throws Exception {
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        Activity main = signInWith("paper.pdf", pdf);

        row(main, "paper.pdf").performLongClick();
        shadowOf(main).clickMenuItem(R.id.openwith);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Without the read grant flag the viewer could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(pdf, read(view.getData()));
    }

    @Test
    public void imageMadeAvailableOfflineLandsInTheOfflineFolderAndTheGalleryAndIsRemovedAgain() throws Exception {
        // Granted before sign-in because this test expects a gallery copy as well as the offline
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] png = png();
        Activity main = signInWith("cat.png", png);
        // The path is computed from the list's Node before anything is downloaded, so the test
        // knows where to look.
        File offline = new File(OfflineManager.getNodeFullPath(node(main, "cat.png")));

        row(main, "cat.png").performLongClick();
        shadowOf(main).clickMenuItem(R.id.makeOfflineAvailable);
        // Both the file on disk and the row's offline mark must appear; the mark is read from the
        // view, so it shows only after the list refreshes.
        waitFor(() -> offline.exists() && offlineMark(main, "cat.png") == View.VISIBLE);
        assertArrayEquals(png, Files.readAllBytes(offline.toPath()));
        // The gallery copy is named "cat_stackdownload.png" and counts only once its IS_PENDING is
        // 0.
        waitFor(() -> galleryCopy(main, "cat_stackdownload.png") != null);
        assertArrayEquals(png, read(galleryCopy(main, "cat_stackdownload.png")));

        row(main, "cat.png").performLongClick();
        shadowOf(main).clickMenuItem(R.id.removeOffline);
        // Removal must delete the file and hide the mark as GONE, not INVISIBLE.
        waitFor(() -> !offline.exists() && offlineMark(main, "cat.png") == View.GONE);
    }

    @Test
    public void selectionHoldingAnOfflineFileMadeAvailableOfflineKeepsThatCopy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StubBackend.Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "a.txt", TEXT);
        account.upload(account.filesRoot(), "b.txt", TEXT);
        Activity main = StubBackend.signIn(account);
        File offline = new File(OfflineManager.getNodeFullPath(node(main, "a.txt")));
        row(main, "a.txt").performLongClick();
        shadowOf(main).clickMenuItem(R.id.makeOfflineAvailable);
        waitFor(() -> offlineMark(main, "a.txt") == View.VISIBLE);

        // Two long presses select both rows, one of them already offline, and the action then runs
        // on the whole selection.
        row(main, "a.txt").performLongClick();
        row(main, "b.txt").performLongClick();
        shadowOf(main).clickMenuItem(R.id.makeOfflineAvailable);

        waitFor(() -> offlineMark(main, "b.txt") == View.VISIBLE);
        // Once b.txt is marked, a.txt's offline file must still hold the same bytes.
        assertArrayEquals(TEXT, Files.readAllBytes(offline.toPath()));
    }

    @Test
    public void getContentFromAnotherAppReturnsTheChosenFile() throws Exception {
        Activity main = signInWith("notes.txt", TEXT);
        // Names the activity that resolves the request, so AppRunner starts that component; if the
        // app declares no handler, resolveActivity gives null and the test fails on activityInfo.
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        getContent.setClassName(main, main.getPackageManager().resolveActivity(getContent, 0).activityInfo.name);

        Activity picker = AppRunner.follow(getContent);
        assertTrue(picker instanceof SelectFileActivity);
        row(picker, "notes.txt").performClick();
        // The picker finishes only after the chosen file is ready, so the result is read after it
        // is finishing.
        waitFor(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("content", result.getData().getScheme());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(TEXT, read(result.getData()));
    }

    @Test
    public void fileGoneFromTheServerShowsTheDownloadError() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "cat.png", png());
        Activity main = StubBackend.signIn(account);
        // The Node id is the server id as a string. Deleting the file and then sending a DELETE to
        // the trash endpoint removes it from the server while the list still shows it.
        account.delete(Long.parseLong(node(main, "cat.png").getId()));
        account.send(new Request.Builder().url(StubBackend.url() + "/api/v2/trash").delete());

        // A plain tap starts another activity, which AppRunner then runs; its download fails and
        // the generic download error toast must appear.
        row(main, "cat.png").performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AppRunner.follow(shadowOf(main).getNextStartedActivity());

        waitFor(() -> main.getString(R.string.download_error_unknown).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Account with one uploaded file at the root, already signed in on the main screen.
     */
    private static Activity signInWith(String name, byte[] bytes) throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), name, bytes);
        return StubBackend.signIn(account);
    }

    private static byte[] png() {
        // A 4 by 4 bitmap filled with one colour and compressed as PNG at quality 100, so the file
        // is a real image.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] read(Uri uri) throws Exception {
        // Left open: Robolectric closes a provider's descriptor through reflection into java.io that Java 17 refuses
        // unless the test JVM runs with --add-opens java.base/java.io=ALL-UNNAMED.
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        return in.readAllBytes();
    }

    /** The gallery's row of that name, as a gallery app finds it once the writer has finished it. */
    private static Uri galleryCopy(Activity activity, String name) {
        ContentResolver resolver = activity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Queries every image row for id, display name and IS_PENDING; the loop reads them by
        // position 0, 1 and 2 in that order.
        try (Cursor cursor = resolver.query(images, new String[] {MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Rows still pending are skipped, so a half-written copy never matches; returns
                // null if no finished row has the name.
                if (name.equals(cursor.getString(1)) && cursor.getInt(2) == 0) {
                    return images.buildUpon().appendPath(String.valueOf(cursor.getLong(0))).build();
                }
            }
        }
        return null;
    }

    private static Node node(Activity activity, String name) throws Exception {
        // Waiting for the row first ensures NodesView has loaded its nodes; an AssertionError is
        // thrown if none has that name.
        row(activity, name);
        for (Node node : ((NodesView) activity.findViewById(R.id.nodes_view)).getAllNodes()) {
            if (name.equals(node.getName())) {
                return node;
            }
        }
        throw new AssertionError(name);
    }

    private static int offlineMark(Activity activity, String name) {
        // Returns -1 while no row shows the name, a value that is neither VISIBLE nor GONE, so
        // waits keep polling.
        View row = find(activity.getWindow().getDecorView(), name);
        return row == null ? -1 : row.findViewById(R.id.offlineView).getVisibility();
    }

    /** The list row showing that name. */
    private static View row(Activity activity, String name) throws InterruptedException {
        // The row is looked up again after the wait, since waitFor's condition cannot hand it
        // back.
        waitFor(() -> find(activity.getWindow().getDecorView(), name) != null);
        return find(activity.getWindow().getDecorView(), name);
    }

    private static View find(View view, String name) {
        // Only a direct child of a RecyclerView counts as a row; its title decides the match and
        // the search does not go inside it.
        if (view.getParent() instanceof RecyclerView) {
            TextView title = view.findViewById(R.id.title);
            return title != null && name.contentEquals(title.getText()) ? view : null;
        }
        // Other groups are searched depth first, and the first match in child order wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
