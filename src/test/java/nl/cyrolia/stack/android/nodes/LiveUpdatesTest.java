/*
 * Signs in, opens a Docs folder, then changes the server through StubBackend and waits for the
 * app's views and local files to follow. One test taps a folder open again before its final check.
 * Offline copies are made through a row's long-press menu, and nextSecond then lets the clock pass
 * the copy's second before the server changes. Network type and storage permissions are set
 * through Robolectric shadows. Rows are found by walking the window's views for a shown title.
 */
package nl.cyrolia.stack.android.nodes;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.views.NodesView;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;
import nl.cyrolia.stack.android.nodes.viewer.ViewNodeActivity;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.BaseNodeViewer;
import nl.cyrolia.stack.android.offline.OfflineManager;

/** Changes made by another client reach the shown folder and file over the node-event stream, and local copies follow them. */
public class LiveUpdatesTest extends AppTest {

    /**
     * OLD is 8 bytes and NEW is 23, so the file length alone tells them apart in the waits.
     */
    private static final byte[] OLD = "old text".getBytes(StandardCharsets.UTF_8);
    private static final byte[] NEW = "new text from elsewhere".getBytes(StandardCharsets.UTF_8);

    @Test
    public void fileUploadedElsewhereAppearsInTheShownFolder() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long docs = account.mkdir(account.filesRoot(), "Docs");
        account.upload(docs, "a.txt", OLD);
        // The folder is shown before the change, so only the live update can add the row.
        Activity main = openDocs(account);

        account.upload(docs, "b.txt", NEW);

        // Passes once b.txt is shown; the wait fails the test otherwise.
        row(main, "b.txt");
    }

    @Test
    public void shownTextChangedElsewhereIsReloaded() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long docs = account.mkdir(account.filesRoot(), "Docs");
        account.upload(docs, "a.txt", OLD);
        Activity main = openDocs(account);
        tap(row(main, "a.txt"));
        // The tap starts the viewer asynchronously.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ViewNodeActivity viewer = (ViewNodeActivity) AppRunner.follow(shadowOf(main).getNextStartedActivity());
        // Takes the node viewer for the pager's current page.
        BaseNodeViewer shown = (BaseNodeViewer) viewer.getAdapter().getNodeViewer(((ViewPager) viewer.findViewById(R.id.nodeViewPager)).getCurrentItem());
        // Clicks its first child so the contents view gets the text.
        shown.getChildAt(0).performClick();
        TextView contents = shown.findViewById(R.id.contents);
        waitFor(() -> "old text".equals(contents.getText().toString()));

        // Replaces the file's bytes on the server under the same name.
        account.overwrite(docs, "a.txt", NEW);

        waitFor(() -> "new text from elsewhere".equals(contents.getText().toString()));
    }

    @Test
    public void offlineCopyTakesTheBytesChangedOnTheServer() throws Exception {
        onWifiWithStorage();
        StubBackend.Account account = StubBackend.newAccount();
        long docs = account.mkdir(account.filesRoot(), "Docs");
        account.upload(docs, "a.txt", OLD);
        Activity main = openDocs(account);
        // The offline path is worked out from the node before the copy exists.
        File offline = new File(OfflineManager.getNodeFullPath(node(main, "a.txt")));
        makeOffline(main, "a.txt", offline);
        nextSecond();

        account.overwrite(docs, "a.txt", NEW);

        // Waits for the length of NEW, 23 bytes, then compares every byte.
        waitFor(() -> offline.exists() && offline.length() == NEW.length);
        assertArrayEquals(NEW, Files.readAllBytes(offline.toPath()));
    }

    @Test
    public void offlineCopyStaysAsItIsOffWifi() throws Exception {
        onWifiWithStorage();
        StubBackend.Account account = StubBackend.newAccount();
        long docs = account.mkdir(account.filesRoot(), "Docs");
        account.upload(docs, "a.txt", OLD);
        Activity main = openDocs(account);
        File offline = new File(OfflineManager.getNodeFullPath(node(main, "a.txt")));
        makeOffline(main, "a.txt", offline);
        nextSecond();
        // Switches to mobile data after the copy is made, so the network type is the only
        // difference from the Wi-Fi case.
        network(ConnectivityManager.TYPE_MOBILE);

        account.overwrite(docs, "a.txt", NEW);

        // The shown size reaching 23 proves the change event arrived. The extra second gives any
        // download time to run before the old bytes are checked.
        waitFor(() -> node(main, "a.txt").getSize() == NEW.length);
        StubBackend.idle(1000);
        assertArrayEquals(OLD, Files.readAllBytes(offline.toPath()));
    }

    @Test
    public void fileDeletedOnTheServerLosesItsCachedAndOfflineCopies() throws Exception {
        onWifiWithStorage();
        StubBackend.Account account = StubBackend.newAccount();
        long docs = account.mkdir(account.filesRoot(), "Docs");
        account.upload(docs, "a.txt", OLD);
        account.upload(docs, "keep.txt", OLD);
        Activity main = openDocs(account);
        Node node = node(main, "a.txt");
        File offline = new File(OfflineManager.getNodeFullPath(node));
        // The cached copy of the file's bytes, kept apart from the offline copy.
        File cached = StackDownloadManager.getNodeCacheLocation(main, node);
        tap(row(main, "a.txt"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ViewNodeActivity viewer = (ViewNodeActivity) AppRunner.follow(shadowOf(main).getNextStartedActivity());
        ((BaseNodeViewer) viewer.getAdapter().getNodeViewer(0)).getChildAt(0).performClick();
        // Opening the file in the viewer fills the cache.
        waitFor(cached::exists);
        // Closes the viewer so the list is on top again for the offline menu.
        viewer.finish();
        StubBackend.idle(200);
        makeOffline(main, "a.txt", offline);
        nextSecond();

        // Deletes by the node's own id, parsed from its string form.
        account.delete(Long.parseLong(node.getId()));

        // Both local copies must be removed.
        waitFor(() -> !offline.exists() && !cached.exists());
        // The row must also leave the list, so that no shown title reads a.txt.
        waitFor(() -> find(main.getWindow().getDecorView(), "a.txt") == null);
    }

    @Test
    public void offlineCopyTakesItsChangeThoughASiblingNamedLikeItsPrefixIsDeletedLater() throws Exception {
        onWifiWithStorage();
        StubBackend.Account account = StubBackend.newAccount();
        long docs = account.mkdir(account.filesRoot(), "Docs");
        account.upload(docs, "a.txt", OLD);
        // A sibling named a, whose name is a prefix of a.txt.
        account.upload(docs, "a", OLD);
        Activity main = openDocs(account);
        File offline = new File(OfflineManager.getNodeFullPath(node(main, "a.txt")));
        makeOffline(main, "a.txt", offline);
        nextSecond();
        // Leaves Docs, so the changes below arrive while the folder is not shown.
        main.onBackPressed();
        row(main, "Docs");

        account.overwrite(docs, "a.txt", NEW);
        // The sibling's deletion comes a second later than the change to a.txt.
        nextSecond();
        account.delete(account.id("files/Docs/a"));
        // Opening Docs again must still bring the new bytes to the copy of a.txt.
        tap(row(main, "Docs"));

        waitFor(() -> offline.exists() && offline.length() == NEW.length);
        assertArrayEquals(NEW, Files.readAllBytes(offline.toPath()));
    }

    /** The device is on Wi-Fi and the app may write to storage, as offline copies need. */
    private static void onWifiWithStorage() {
        // Grants storage write and read plus the per-type media read permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        network(ConnectivityManager.TYPE_WIFI);
    }

    private static void network(int type) {
        // Sets the active network to a connected one of the given ConnectivityManager type.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Node events carry whole seconds: a change counts for a copy made in an earlier second. */
    private static void nextSecond() throws InterruptedException {
        // 1100 ms, just over one second.
        StubBackend.idle(1100);
    }

    private static void makeOffline(Activity main, String name, File offline) throws Exception {
        View row = row(main, name);
        // Climbs from the title view to the row that is a direct child of the list, which takes
        // the long press.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Clicks the offline item in the menu the long press opened.
        shadowOf(main).clickMenuItem(R.id.makeOfflineAvailable);
        // Returns once the file is written, after a further 300 ms of idling.
        waitFor(offline::exists);
        StubBackend.idle(300);
    }

    private static Activity openDocs(StubBackend.Account account) throws Exception {
        Activity main = StubBackend.signIn(account);
        tap(row(main, "Docs"));
        // Waits for a.txt, so the folder has loaded before returning.
        row(main, "a.txt");
        return main;
    }

    private static void tap(View row) {
        // Climbs from the title to the nearest ancestor with a click listener, which handles the
        // tap.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static Node node(Activity main, String name) {
        for (Node node : ((NodesView) main.findViewById(R.id.nodes_view)).getAllNodes()) {
            if (name.equals(node.getName())) {
                return node;
            }
        }
        // Fails with the name when no loaded node has it.
        throw new AssertionError(name);
    }

    /** The list row showing that name, once it is shown. */
    private static View row(Activity main, String name) throws InterruptedException {
        waitFor(() -> find(main.getWindow().getDecorView(), name) != null);
        return find(main.getWindow().getDecorView(), name);
    }

    private static View find(View view, String name) {
        // Searches depth first and returns the first match. Only a shown title view with exactly
        // that text matches, so titles inside hidden views are skipped.
        if (view instanceof TextView && view.getId() == R.id.title && name.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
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
