/*
 * Drives the main screen's node actions against a StubBackend account and checks both what the app
 * shows and what the server then holds. Each test seeds the account through upload or mkdir, signs
 * in, selects rows by long click, picks toolbar items through menu, and fills dialogs through
 * confirm. It then waits on titles for the listing and on server for the backend. A copy or move
 * starts the folder chooser for a result. chooseFolder and openChooser stand in for the activity
 * manager: they pause the main screen, build the chooser from the captured intent, hand its result
 * back and resume the main screen, in that order.
 */
package nl.cyrolia.stack.android.nodes;

import static nl.cyrolia.stack.StubBackend.idle;
import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Request;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.MainActivity;
import nl.cyrolia.stack.android.common.select.SelectFolderActivity;
import nl.cyrolia.stack.android.nodes.details.NodeDetailsActivity;

/** The node actions of the main screen: new folder, rename, delete, copy, move, favourite, details. */
public class NodeActionsTest extends AppTest {

    /**
     * The floating action button opens the askFolderNameDialog, and the new folder should appear
     * both in the listing and under the server's files root.
     */
    @Test
    public void newFolderFromTheActionButton() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        main.findViewById(R.id.actionNewFolder).performClick();
        confirm(main, "askFolderNameDialog", R.id.folderName, "Reports");

        // The listing is awaited first and the server is queried only afterwards, so the assertion
        // on the server does not run ahead of the app's request.
        waitFor(() -> titles(main).contains("Reports"));
        assertEquals(List.of("Reports"), server(account, "files"));
    }

    @Test
    public void emptyFolderNameIsRefused() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        // One file is seeded so that an unchanged listing can be told apart from a listing that
        // reloaded with an extra folder.
        account.upload(account.filesRoot(), "a.txt", "a".getBytes());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        main.findViewById(R.id.actionNewFolder).performClick();
        // A name made only of spaces counts as empty here and has to be rejected by the app before
        // any request is sent.
        confirm(main, "askFolderNameDialog", R.id.folderName, "   ");
        // Gives a request that should not have been sent time to run and fail, so that the
        // assertions below would catch it.
        idle(500);

        // No request left: the server would have answered a blank name with an error toast.
        assertEquals(0, ShadowToast.shownToastCount());
        // Both the listing and the server must still hold only the seeded file, with no folder
        // added.
        assertEquals(List.of("a.txt"), titles(main));
        assertEquals(List.of("a.txt"), server(account, "files"));
    }

    @Test
    public void newFolderInTheFolderChooser() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "a.txt", "a".getBytes());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);
        // Long-clicking selects the file, and cut then starts the folder chooser for a result,
        // whose intent is captured to build the chooser by hand.
        row(main, "a.txt").performLongClick();
        menu(main, R.id.cut);
        SelectFolderActivity chooser = openChooser(main, shadowOf(main).getNextStartedActivityForResult().intent);
        // The chooser also lists the root's files, so seeing a.txt shows that its listing has
        // loaded.
        waitFor(() -> titles(chooser).contains("a.txt"));

        // The chooser has its own toolbar item for a new folder, and it opens the same
        // askFolderNameDialog as the main screen.
        menu(chooser, R.id.newFolder);
        confirm(chooser, "askFolderNameDialog", R.id.folderName, "Reports");

        waitFor(() -> titles(chooser).contains("Reports"));
        // The folder is created in the root that the chooser shows, beside the existing file.
        assertEquals(List.of("Reports", "a.txt"), server(account, "files"));
    }

    @Test
    public void renameFile() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "a.txt", "a".getBytes());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        row(main, "a.txt").performLongClick();
        menu(main, R.id.rename);
        // The rename dialog holds its text in the filename field, and the typed name replaces the
        // whole old name.
        confirm(main, "renameDialog", R.id.filename, "report.txt");

        // equals rather than contains, so the old name must be gone from the listing as well.
        waitFor(() -> titles(main).equals(List.of("report.txt")));
        assertEquals(List.of("report.txt"), server(account, "files"));
    }

    @Test
    public void deleteTwoFiles() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        account.upload(root, "a.txt", "a".getBytes());
        account.upload(root, "b.txt", "b".getBytes());
        account.upload(root, "c.txt", "c".getBytes());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        // The long click starts the selection with a.txt. While the selection is active, a plain
        // click on b.txt adds that file instead of opening it.
        row(main, "a.txt").performLongClick();
        row(main, "b.txt").performClick();
        menu(main, R.id.delete);
        // Deleting asks for confirmation first, and only the positive button sends the request.
        AlertDialog dialog = dialog(main, "deleteConfirmationDialog");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> titles(main).equals(List.of("c.txt")));
        assertEquals(List.of("c.txt"), server(account, "files"));
        // Deleted files move to the server's trash instead of vanishing, so both files must show
        // up there.
        assertEquals(List.of("a.txt", "b.txt"), server(account, "trash"));
    }

    @Test
    public void copyFileIntoFolder() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        account.mkdir(root, "Reports");
        account.upload(root, "a.txt", "a".getBytes());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        row(main, "a.txt").performLongClick();
        menu(main, R.id.copy);
        // Picks Reports in the chooser and returns it as the copy target.
        chooseFolder(main, "Reports");

        // A copy leaves the root listing unchanged, so the wait has to poll the target folder on
        // the server.
        waitFor(() -> server(account, "files/Reports").equals(List.of("a.txt")));
        // The original stays in place after a copy, on the server and in the listing alike.
        assertEquals(List.of("Reports", "a.txt"), server(account, "files"));
        assertEquals(List.of("Reports", "a.txt"), titles(main));
    }

    @Test
    public void copyOntoAnExistingNameShowsTheExistingTargetError() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        // mkdir returns the new folder's id, which is needed to upload the clashing file into it.
        long reports = account.mkdir(root, "Reports");
        account.upload(reports, "a.txt", "old".getBytes());
        account.upload(root, "a.txt", "a".getBytes());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        row(main, "a.txt").performLongClick();
        menu(main, R.id.copy);
        chooseFolder(main, "Reports");

        // The expected toast is the existence error string formatted with "1", compared exactly
        // with the latest toast.
        String existing = main.getString(R.string.node_action_error_exist, "1");
        waitFor(() -> existing.equals(ShadowToast.getTextOfLatestToast()));
        // Reports still holds a single a.txt, so the failed copy added no second entry.
        assertEquals(List.of("a.txt"), server(account, "files/Reports"));
    }

    @Test
    public void moveFileIntoFolder() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        account.mkdir(root, "Reports");
        account.upload(root, "a.txt", "a".getBytes());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        row(main, "a.txt").performLongClick();
        menu(main, R.id.cut);
        chooseFolder(main, "Reports");

        // After a move the file has left the root, so the listing shows only the folder.
        waitFor(() -> titles(main).equals(List.of("Reports")));
        assertEquals(List.of("Reports"), server(account, "files"));
        assertEquals(List.of("a.txt"), server(account, "files/Reports"));
    }

    @Test
    public void favouriteAndUnfavouriteFile() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "a.txt", "a".getBytes());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        row(main, "a.txt").performLongClick();
        menu(main, R.id.makeFavorite);
        // Waits on the server's Favorite tag, because the current listing does not change when a
        // file is marked.
        waitFor(() -> server(account, "Favorite").equals(List.of("a.txt")));

        // Switches the listing to favourites, which then has to show the tagged file.
        main.findViewById(R.id.menuFavorites).performClick();
        waitFor(() -> titles(main).equals(List.of("a.txt")));
        // Lets the favourites listing settle before the long click, so the selection lands on its
        // rows.
        idle(500);

        row(main, "a.txt").performLongClick();
        // For a file that is already a favourite, only the remove item is offered.
        assertFalse(menuItem(main, R.id.makeFavorite).isVisible());
        menu(main, R.id.removeFavorite);
        waitFor(() -> server(account, "Favorite").isEmpty());
        // The tag is removed on the server, and then the favourites listing drops the file too.
        waitFor(() -> titles(main).isEmpty());
    }

    @Test
    public void failedFavouriteAndUnfavouriteCloseTheProgressDialog() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "a.txt", "a".getBytes());
        account.upload(account.filesRoot(), "b.txt", "b".getBytes());
        // Tags b.txt directly through the server API, so that its menu offers removeFavorite while
        // a.txt offers makeFavorite.
        account.post("tags/Favorite/nodes/" + account.id("files/b.txt"));
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        pickOnceDeletedElsewhere(main, account, "a.txt", R.id.makeFavorite, R.string.node_make_favorite_error);
        // After the failure, no progress dialog may be left behind.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("progressDialog"));

        pickOnceDeletedElsewhere(main, account, "b.txt", R.id.removeFavorite, R.string.node_removing_favorite_error);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("progressDialog"));
    }

    /** Selects the file and, once another client has deleted it for good, picks the item and waits for the error. */
    private static void pickOnceDeletedElsewhere(FragmentActivity main, StubBackend.Account account, String name, int item, int error) throws Exception {
        // The row is selected while the file still exists, so the menu is built for a live node.
        row(main, name).performLongClick();
        // Checks that the item is offered before the file disappears, so a failure cannot be put
        // down to a hidden item.
        assertTrue(menuItem(main, item).isVisible());
        // Deleting only moves the file to the trash. The DELETE on /api/v2/trash that follows
        // empties the trash, so the node is gone for good.
        account.delete(account.id("files/" + name));
        account.send(new Request.Builder().url(StubBackend.url() + "/api/v2/trash").delete());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // showedToast searches all toasts shown so far, so a later toast cannot hide the error.
        waitFor(() -> ShadowToast.showedToast(main.getString(error)));
        // Lets the dismissal of the progress dialog run before the caller checks for it.
        idle(100);
    }

    @Test
    public void detailsShowTypeSizeAndModifiedDate() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        // 2048 zero bytes are expected to be shown as "2 KB" in the Size row.
        account.upload(account.filesRoot(), "a.txt", new byte[2048]);
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(account);

        row(main, "a.txt").performLongClick();
        menu(main, R.id.details);
        // follow starts the activity named by the intent that the details item fired.
        Activity details = AppRunner.follow(shadowOf(main).getNextStartedActivity());

        assertTrue(details instanceof NodeDetailsActivity);
        ViewGroup rows = details.findViewById(R.id.detailsRowHolder);
        // Exactly three rows, in the order Type, Size and Modified.
        assertEquals(3, rows.getChildCount());
        assertEquals("Type", text(rows.getChildAt(0), R.id.title));
        assertEquals("application/text", text(rows.getChildAt(0), R.id.value));
        assertEquals("Size", text(rows.getChildAt(1), R.id.title));
        assertEquals("2 KB", text(rows.getChildAt(1), R.id.value));
        assertEquals("Modified", text(rows.getChildAt(2), R.id.title));
        // The date format is checked only by pattern: two digits, a word, a four-digit year, then
        // anything. The actual text is the failure message.
        assertTrue(text(rows.getChildAt(2), R.id.value), text(rows.getChildAt(2), R.id.value).matches("\\d\\d \\w+ \\d{4} .*"));
    }

    // ---- driving the screens ----

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog(FragmentActivity activity, String tag) throws Exception {
        // Waits until the fragment with the tag is added. The cast fails if that fragment's dialog
        // is not an appcompat AlertDialog.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Types the text into the dialog's field and presses its positive button. */
    private static void confirm(FragmentActivity activity, String tag, int field, String text) throws Exception {
        AlertDialog dialog = dialog(activity, tag);
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** In the folder chooser the main screen started, opens the folder, confirms it, and hands the result back. */
    private static void chooseFolder(FragmentActivity main, String folder) throws Exception {
        // Takes the next intent started for a result, so this has to run right after the menu item
        // that starts the chooser.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SelectFolderActivity chooser = openChooser(main, started.intent);
        // The folder's row is present only once the chooser's listing has loaded.
        waitFor(() -> titles(chooser).contains(folder));
        row(chooser, folder).performClick();
        // The chooser's title changes to the folder's name once that folder is open.
        waitFor(() -> chooser.getTitle().toString().equals(folder));
        // The upload button confirms the open folder as the target.
        chooser.findViewById(R.id.upload).performClick();
        // Finishing shows that the chooser has set its result, which is read just below.
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result code and data to the main screen, as the system would.
        shadowOf(main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Back on top, the main screen resumes as Robolectric's activity controller resumes one.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
            ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "resume()"));
    }

    /** Starts the folder chooser over the main screen, which pauses as it would under the chooser. */
    private static SelectFolderActivity openChooser(Activity main, Intent intent) {
        // The main screen is paused first, as it would be when another activity covers it. The
        // resume call in chooseFolder then pairs with this pause.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // setup takes the chooser through create, start and resume.
        return Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
    }

    /** Picks the item from the toolbar's menu as a tap would, once it is shown. */
    private static void menu(Activity activity, int id) throws Exception {
        MenuItem item = menuItem(activity, id);
        // A hidden item fails the test here instead of being invoked, which no real tap could do.
        assertTrue(item.isVisible());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Lets the work the item started begin before the caller goes on.
        idle(100);
    }

    private static MenuItem menuItem(Activity activity, int id) throws Exception {
        // Lets a menu refresh that followed a selection change take effect before the item is
        // read.
        idle(100);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The listing shown: on the main screen, the one of the fragment shown in its holder. */
    private static RecyclerView list(Activity activity) {
        // The main screen shows its listing inside the fragment in holderFragment, while other
        // screens such as the chooser hold the RecyclerView directly. requireView throws if that
        // fragment has no view.
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.holderFragment)
                .requireView().findViewById(R.id.filesRecyclerView);
        }
        return activity.findViewById(R.id.filesRecyclerView);
    }

    /** The names in the shown listing. */
    private static List<String> titles(Activity activity) {
        RecyclerView list = list(activity);
        // Measuring and laying out at a fixed 1000 by 4000 pixels makes the RecyclerView bind its
        // rows under Robolectric. Only rows that fit that height are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Children without a title view are skipped.
            if (title != null) {
                names.add(title.getText().toString());
            }
        }
        return names;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = list(activity);
        // Called for its layout side effect, so that the list's children exist before they are
        // searched.
        titles(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the names that were actually shown.
        throw new AssertionError("no row " + name + " in " + titles(activity));
    }

    /** Sorted names the server holds in the folder at the path ("files/...", "trash"), or that carry the "Favorite" tag. */
    private static List<String> server(StubBackend.Account account, String pathOrTag) {
        try {
            // "Favorite" maps to the tag's node list, with its slashes percent-encoded. Any other
            // path is resolved to a node id and listed one level deep through parentID.
            return account.names(pathOrTag.equals("Favorite") ? "tags%2FFavorite%2Fnodes" : "nodes?depth=1&parentID=" + account.id(pathOrTag));
        } catch (Exception e) {
            // Rethrows any failure as a test failure, so the helper declares no checked exception.
            throw new AssertionError(e);
        }
    }
}
