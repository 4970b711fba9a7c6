/*
 * Drives the trash screens of a signed-in app against a stub backend. The tests list nodes deleted
 * through the UI or the API, restore them, delete them for good and empty the trash, then compare
 * what the screen shows with what the server holds. Most setup goes through the Account API before
 * sign-in, so the app starts with the trash already filled. The trash is reached two ways: through
 * the drawer item, which shows it in the main activity, and through the settings screen, which
 * starts another activity. The helpers select rows with a long press and fire toolbar menu items,
 * idling the main looper after each step, and the nested Server class reads state back over HTTP.
 */
package nl.cyrolia.stack.android.trash;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.StubBackend.Account;
import nl.cyrolia.stack.android.nodes.views.list.NodeRowViewLinearLayout;

import okhttp3.Request;

/** Trash: the list, restore (also where the original folders are gone, or the name is taken), delete for good, empty. */
public class TrashTest extends AppTest {

    @Test
    public void deletedFileAndFolderShowInTheDrawersTrash() throws Exception {
        Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        // mkdir returns the new folder's id, so a.txt is uploaded into docs.
        account.upload(account.mkdir(root, "docs"), "a.txt", "hello".getBytes());
        account.mkdir(root, "old");
        Activity main = StubBackend.signIn(account);

        // Deleting through the UI means selecting the row, picking delete from the toolbar and
        // confirming the dialog.
        select(main, R.id.nodes_view, "old");
        menu(main, R.id.delete);
        yes();
        // The root then shows docs alone; clicking docs opens the folder so a.txt can be deleted
        // from inside it.
        waitFor(() -> rows(main, R.id.nodes_view).equals(List.of("docs")));
        row(main, R.id.nodes_view, "docs").performClick();
        waitFor(() -> rows(main, R.id.nodes_view).equals(List.of("a.txt")));
        select(main, R.id.nodes_view, "a.txt");
        menu(main, R.id.delete);
        yes();
        waitFor(() -> rows(main, R.id.nodes_view).isEmpty());

        Activity trash = openTrashFromDrawer(main);

        // The app lists old before a.txt while the server's names put a.txt first; each list is
        // checked in the order its own source gives.
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("old", "a.txt")));
        assertEquals(List.of("a.txt", "old"), Server.trash(account));
    }

    @Test
    public void restoreFromSettingsTrashPutsTheFileBackInItsFolder() throws Exception {
        Account account = StubBackend.newAccount();
        long docs = account.mkdir(account.filesRoot(), "docs");
        account.upload(docs, "a.txt", "hello".getBytes());
        // Deleted through the API before sign-in, so the app finds it already in the trash.
        account.delete(account.id("files/docs/a.txt"));
        Activity trash = openTrashFromSettings(StubBackend.signIn(account));
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("a.txt")));

        select(trash, R.id.nodesView, "a.txt");
        // emptyRestore is the restore item; the test confirms nothing after picking it.
        menu(trash, R.id.emptyRestore);

        waitFor(() -> rows(trash, R.id.nodesView).isEmpty());
        // The file is back at its former path with the same bytes, and the server's trash is
        // empty.
        assertEquals("hello", Server.download(account, "files/docs/a.txt"));
        assertEquals(List.of(), Server.trash(account));
    }

    @Test
    public void restoreFromInsideADeletedFolderRecreatesItsFoldersAndReusesThoseThatExist() throws Exception {
        Account account = StubBackend.newAccount();
        long projects = account.mkdir(account.filesRoot(), "projects");
        account.upload(account.mkdir(projects, "docs"), "a.txt", "A".getBytes());
        account.upload(account.mkdir(projects, "notes"), "n.txt", "N".getBytes());
        // Deleting projects moves the whole tree to the trash, so the trash shows projects at its
        // top level with its folders inside.
        account.delete(projects);
        Activity main = StubBackend.signIn(account);
        Activity trash = openTrashFromDrawer(main);
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("projects")));
        row(trash, R.id.nodesView, "projects").performClick();
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("docs", "notes")));

        // Both folders are gone: the restore answers 412, and the app makes projects and docs, then restores again.
        row(trash, R.id.nodesView, "docs").performClick();
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("a.txt")));
        select(trash, R.id.nodesView, "a.txt");
        menu(trash, R.id.emptyRestore);
        waitFor(() -> rows(trash, R.id.nodesView).isEmpty());
        // The restore rebuilt both folders under the files root.
        assertEquals("A", Server.download(account, "files/projects/docs/a.txt"));

        // Now projects exists again: making it answers 409 with its id, and notes is made inside it.
        trash.onBackPressed();
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("docs", "notes")));
        row(trash, R.id.nodesView, "notes").performClick();
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("n.txt")));
        select(trash, R.id.nodesView, "n.txt");
        menu(trash, R.id.emptyRestore);
        waitFor(() -> rows(trash, R.id.nodesView).isEmpty());
        assertEquals("N", Server.download(account, "files/projects/notes/n.txt"));
        // notes was made inside the existing projects, so projects holds exactly docs and notes
        // rather than a second copy.
        assertEquals(List.of("docs", "notes"), Server.list(account, "files/projects"));
        // No toast appeared, so the 409 answer while making projects was not shown as an error.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreOntoANameThatExistsShowsTheExistsMessage() throws Exception {
        Account account = StubBackend.newAccount();
        long docs = account.mkdir(account.filesRoot(), "docs");
        account.upload(docs, "a.txt", "old".getBytes());
        account.delete(account.id("files/docs/a.txt"));
        // A new a.txt now takes the old one's place, so restoring the trashed copy meets a name
        // clash.
        account.upload(docs, "a.txt", "new".getBytes());
        Activity trash = openTrashFromSettings(StubBackend.signIn(account));
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("a.txt")));

        select(trash, R.id.nodesView, "a.txt");
        menu(trash, R.id.emptyRestore);

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The restore answers asynchronously, so the toast is awaited first; it must equal the
        // exists string formatted with "1".
        assertEquals(trash.getString(R.string.node_action_error_exist, "1"), ShadowToast.getTextOfLatestToast());
        // Nothing moved: the row stays, the trash still holds a.txt, and the live file keeps the
        // new bytes.
        assertEquals(List.of("a.txt"), rows(trash, R.id.nodesView));
        assertEquals(List.of("a.txt"), Server.trash(account));
        assertEquals("new", Server.download(account, "files/docs/a.txt"));
    }

    @Test
    public void deletePermanentlyRemovesTheSelectedNodeForGood() throws Exception {
        Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        account.upload(root, "a.txt", "A".getBytes());
        account.upload(root, "b.txt", "B".getBytes());
        // Kept so the server can be asked about this id after the permanent delete.
        long a = account.id("files/a.txt");
        account.delete(a);
        account.delete(account.id("files/b.txt"));
        Activity trash = openTrashFromDrawer(StubBackend.signIn(account));
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("a.txt", "b.txt")));

        select(trash, R.id.nodesView, "a.txt");
        menu(trash, R.id.emptyDelete);

        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("b.txt")));
        assertEquals(List.of("b.txt"), Server.trash(account));
        // The API answers 404 for the id, so the node is gone and not just moved.
        assertEquals(404, Server.code(account, "/api/v2/nodes/" + a));
    }

    @Test
    public void emptyTrashAfterConfirmingEmptiesTheListAndTheServersTrash() throws Exception {
        Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        account.upload(account.mkdir(root, "docs"), "a.txt", "A".getBytes());
        account.upload(root, "b.txt", "B".getBytes());
        account.delete(account.id("files/docs"));
        account.delete(account.id("files/b.txt"));
        Activity trash = openTrashFromSettings(StubBackend.signIn(account));
        waitFor(() -> rows(trash, R.id.nodesView).equals(List.of("docs", "b.txt")));

        // Emptying needs no selection but asks for confirmation, which yes() gives.
        menu(trash, R.id.emptyTrash);
        yes();

        waitFor(() -> rows(trash, R.id.nodesView).isEmpty());
        // With no rows left, the screen shows its empty view.
        assertTrue(trash.findViewById(R.id.emptyView).isShown());
        assertEquals(List.of(), Server.trash(account));
    }

    // ---- the screens ----

    /** The trash in the main screen, through the drawer; the same activity. */
    private static Activity openTrashFromDrawer(Activity main) {
        // The trash opens inside the same activity, so the tests go on using main.
        main.findViewById(R.id.menuTrash).performClick();
        idle();
        return main;
    }

    /** Settings through the drawer, then its trash item, which starts TrashActivityNew. */
    private static Activity openTrashFromSettings(Activity main) throws Exception {
        main.findViewById(R.id.menuSettings).performClick();
        idle();
        main.findViewById(R.id.trash).performClick();
        // The settings trash item starts an activity; its recorded intent goes to
        // AppRunner.follow, and the test drives the activity that returns.
        return AppRunner.follow(shadowOf(main).getNextStartedActivity());
    }

    /** The names on the rows the listing shows (none while it shows its empty text). */
    private static List<String> rows(Activity activity, int nodesViewId) {
        // Reads only the RecyclerView's attached children and takes the titles of node rows in
        // child order. The loop stops at once if the list is hidden, so a screen showing its empty
        // state gives an empty list.
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(nodesViewId).findViewById(R.id.filesRecyclerView);
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof NodeRowViewLinearLayout) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Same lookup as rows(), for a single row; fails the test if no row carries that title.
     */
    private static View row(Activity activity, int nodesViewId, String name) {
        RecyclerView list = activity.findViewById(nodesViewId).findViewById(R.id.filesRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof NodeRowViewLinearLayout && name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A long press on the row, which selects it. */
    private static void select(Activity activity, int nodesViewId, String name) {
        row(activity, nodesViewId, name).performLongClick();
        idle();
    }

    /** Picks an item of the toolbar's menu as the user does; it must be shown. */
    private static void menu(Activity activity, int itemId) {
        // Idling first lets a selection change update the toolbar menu before the item's
        // visibility is checked; a missing or hidden item fails the test instead of being fired.
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(itemId);
        assertTrue("menu item shown", item != null && item.isVisible());
        // Runs the item's action as a tap would, then idles so that the resulting requests and
        // dialogs start.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The positive button of the dialog on top. */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's state through its HTTP API, as another client sees it. */
    private static final class Server {

        /**
         * Downloads by path and decodes the bytes as UTF-8, so they can be compared with text
         * contents.
         */
        static String download(Account account, String path) throws Exception {
            return new String(account.download(account.id(path)), StandardCharsets.UTF_8);
        }

        /**
         * Sends a bare request for the backend URL plus path through the account, and returns only
         * the HTTP status.
         */
        static int code(Account account, String path) throws Exception {
            return account.send(new Request.Builder().url(StubBackend.url() + path)).code();
        }

        /** The names in the trash's top level. */
        static List<String> trash(Account account) throws Exception {
            // Asks "me" for the trash root's id, then lists the names of that node's direct
            // children.
            return account.names("nodes?parentID=" + account.get("me").get("trashbinFilesNodeID").getAsLong());
        }

        /**
         * Names of the direct children of the folder at path.
         */
        static List<String> list(Account account, String path) throws Exception {
            return account.names("nodes?parentID=" + account.id(path));
        }
    }
}
