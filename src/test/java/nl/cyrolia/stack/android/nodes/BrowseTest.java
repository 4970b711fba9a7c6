/*
 * Signs a seeded account into the main screen and drives the file list through its views, toolbar
 * menu and drawer. Each test asserts on the names NodesView holds and on the title. The read-only
 * tests share one account, built on first use by signInSeeded, so none of them may change it. The
 * refresh test makes its own account. Listing and paging load asynchronously, so checks wait
 * through StubBackend.waitFor. assertShown turns a timed-out wait into a comparison of the
 * expected and actual lists.
 */
package nl.cyrolia.stack.android.nodes;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.dialogs.SelectSortModeDialog;
import nl.cyrolia.stack.android.common.views.NodesView;
import nl.cyrolia.stack.android.nodes.views.list.NodeRowViewGridLayout;

/** The main screen after sign-in: the files root, folders, paging, sort, grid, the drawer's lists and selection. */
public class BrowseTest extends AppTest {

    /**
     * The root's expected listing in default order, as the seeding below produces it.
     */
    private static final String[] ROOT = {"Docs", "Pics", "photo.png", "readme.txt"};

    /** One account for the tests that only read: Docs (Inner/ and 60 files, a favourite), Pics (an image and a text; shared), photo.png, readme.txt. */
    private static StubBackend.Account seeded;

    /**
     * Builds the shared account once and signs it in again on each call. The method is
     * synchronized so two callers cannot seed it twice.
     */
    private static synchronized Activity signInSeeded() throws Exception {
        if (seeded == null) {
            StubBackend.Account account = StubBackend.newAccount();
            long root = account.filesRoot();
            long docs = account.mkdir(root, "Docs");
            account.upload(account.mkdir(docs, "Inner"), "deep.txt", "d".getBytes());
            // %02d pads the index, giving f00.txt to f59.txt, so name order matches number order.
            // With Inner, the folder holds 61 children.
            for (int i = 0; i < 60; i++) {
                account.upload(docs, String.format("f%02d.txt", i), "x".getBytes());
            }
            long pics = account.mkdir(root, "Pics");
            account.upload(pics, "cat.png", png());
            account.upload(pics, "notes.txt", "n".getBytes());
            account.upload(root, "photo.png", png());
            account.upload(root, "readme.txt", "r".getBytes());
            // Tags Docs as Favorite and shares Pics through the API, which the Favorites and
            // Shares tests below read.
            account.post("tags/Favorite/nodes/" + docs);
            account.post("shares/" + pics);
            seeded = account;
        }
        return StubBackend.signIn(seeded);
    }

    @Test
    public void signInShowsTheFilesRoot() throws Exception {
        Activity main = signInSeeded();

        // STACK is the title at the files root.
        assertEquals("STACK", main.getTitle().toString());
        assertShown(main, ROOT);
        // The footer counts the four root nodes.
        assertEquals("4 items", footer(main));
    }

    @Test
    public void openFolderThenBackReturnsToParentAndBackAtTheRootCloses() throws Exception {
        Activity main = signInSeeded();

        row(main, 0).performClick();
        // Docs shows its first page of 50 rows, and the rest load on scroll.
        waitFor(() -> shown(main).size() == 50);
        assertEquals("Docs", main.getTitle().toString());
        // The folder Inner comes ahead of the f files.
        assertEquals(List.of("Inner", "f00.txt", "f01.txt"), shown(main).subList(0, 3));

        main.onBackPressed();
        assertShown(main, ROOT);
        assertEquals("STACK", main.getTitle().toString());

        main.onBackPressed();
        // Back at the root finishes the activity instead of going further.
        assertTrue(main.isFinishing());
    }

    @Test
    public void longFolderLoadsItsSecondPageOnScroll() throws Exception {
        Activity main = signInSeeded();
        row(main, 0).performClick();
        waitFor(() -> shown(main).size() == 50);

        // A scroll far past the end reaches the bottom and asks for the next page.
        list(main).scrollBy(0, 100000);

        // 50 plus the 11 remaining children makes 61, the last being f59.txt at index 60.
        waitFor(() -> shown(main).size() == 61);
        assertEquals("f59.txt", shown(main).get(60));
        // Scrolls to the bottom again, so the footer, pushed down by the new rows, is the list's
        // last child.
        list(main).scrollBy(0, 100000);
        assertEquals("61 items", footer(main));
    }

    @Test
    public void sortByNameDescending() throws Exception {
        Activity main = signInSeeded();

        sortBy(main, R.id.sortAzDesc);

        // Descending by name without regard to case: readme, Pics, photo, Docs. A case-sensitive
        // order would put photo.png before Pics.
        assertShown(main, "readme.txt", "Pics", "photo.png", "Docs");
    }

    @Test
    public void sortIsKeptPerFolder() throws Exception {
        Activity main = signInSeeded();
        sortBy(main, R.id.sortAzDesc);
        assertShown(main, "readme.txt", "Pics", "photo.png", "Docs");

        // After the descending sort, Docs is at index 3.
        row(main, 3).performClick();
        waitFor(() -> shown(main).size() == 50);
        // Docs opens in its own order with Inner first, so the root's sort did not carry over.
        assertEquals("Inner", shown(main).get(0));

        main.onBackPressed();
        // Back at the root, the descending sort is still in place.
        assertShown(main, "readme.txt", "Pics", "photo.png", "Docs");
    }

    @Test
    public void toggleShowsTheGridAndOffersTheList() throws Exception {
        Activity main = signInSeeded();

        menu(main, R.id.toggleView);

        // The row type changes once the grid has rebound its rows.
        waitFor(() -> row(main, 0) instanceof NodeRowViewGridLayout);
        assertTrue(list(main).getLayoutManager() instanceof GridLayoutManager);
        // Four nodes plus the footer make five children.
        assertEquals(ROOT.length + 1, list(main).getChildCount());
        // The toggle item now offers the way back to the list.
        assertEquals("List view", toolbar(main).getMenu().findItem(R.id.toggleView).getTitle().toString());
    }

    @Test
    public void favouritesListTaggedNodesAndBackFromTheirFolderReturnsToThem() throws Exception {
        Activity main = signInSeeded();

        main.findViewById(R.id.menuFavorites).performClick();

        assertShown(main, "Docs");
        assertEquals("Favorites", main.getTitle().toString());
        row(main, 0).performClick();
        waitFor(() -> shown(main).size() == 50);
        // Back from a folder opened in Favorites returns to Favorites, not to the files root.
        main.onBackPressed();
        assertShown(main, "Docs");
        assertEquals("Favorites", main.getTitle().toString());
    }

    @Test
    public void sharesListSharedNodes() throws Exception {
        Activity main = signInSeeded();

        main.findViewById(R.id.menuShares).performClick();

        assertShown(main, "Pics");
        assertEquals("Shares", main.getTitle().toString());
    }

    @Test
    public void photosListImagesAndFoldersHoldingThemOnly() throws Exception {
        Activity main = signInSeeded();

        main.findViewById(R.id.menuPhotos).performClick();

        // Pics holds an image and photo.png is one, while Docs and readme.txt neither hold nor are
        // images, so only two rows show.
        assertShown(main, "Pics", "photo.png");
        assertEquals("Photos", main.getTitle().toString());
        row(main, 0).performClick();
        // Inside Pics only cat.png shows, and notes.txt is left out.
        assertShown(main, "cat.png");
    }

    @Test
    public void selectAllSelectsEveryNodeOfTheFolderNotOnlyTheLoadedPageAndAgainClearsIt() throws Exception {
        Activity main = signInSeeded();
        row(main, 0).performClick();
        waitFor(() -> shown(main).size() == 50);

        // Only 50 of the 61 children are loaded at this point.
        menu(main, R.id.select_all);

        // The count reaches 61, including the 11 rows not yet loaded, and the title shows it.
        waitFor(() -> nodesView(main).getNumberOfSelectedNodes() == 61);
        assertEquals("61 selected", main.getTitle().toString());

        // Select all a second time clears the whole selection and restores the folder title.
        menu(main, R.id.select_all);
        waitFor(() -> nodesView(main).getNumberOfSelectedNodes() == 0);
        assertEquals("Docs", main.getTitle().toString());
    }

    @Test
    public void longPressesSelectSeveralAndBackLeavesTheSelectionFirst() throws Exception {
        Activity main = signInSeeded();

        // A long press starts selection. From then on, a plain click on row 2 adds that row to it
        // instead of opening it.
        row(main, 0).performLongClick();
        row(main, 2).performClick();

        assertEquals(2, nodesView(main).getNumberOfSelectedNodes());
        assertEquals("2 selected", main.getTitle().toString());
        // The first back only clears the selection, and the activity stays open.
        main.onBackPressed();
        assertEquals(0, nodesView(main).getNumberOfSelectedNodes());
        assertEquals("STACK", main.getTitle().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheServer() throws Exception {
        // An empty folder has no rows for a live update to match, so only the refresh can show the change.
        StubBackend.Account account = StubBackend.newAccount();
        Activity main = StubBackend.signIn(account);
        // A new account's root is empty, so the empty view shows.
        assertTrue(main.findViewById(R.id.emptyView).isShown());
        // The folder is made on the server after the list has loaded.
        account.mkdir(account.filesRoot(), "A");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);

        pull(main, swipe);

        assertShown(main, "A");
        // The spinner stops once the refreshed list has arrived.
        waitFor(() -> !swipe.isRefreshing());
    }

    /** A pull down the list; the spinner calls its listener when its own move into place ends, drawn here at once. */
    private static void pull(Activity main, SwipeRefreshLayout swipe) {
        // Every event shares one timestamp. The finger goes down at y 100, moves in steps of 20
        // from 120 to 700 and lifts at 700, a drag of 600 pixels.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 700, 0));
        // The drag must be long enough to start the refresh.
        assertTrue(swipe.isRefreshing());
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child.getAnimation() != null) {
                // Backdates each running animation by 1000 ms, so its time is already up at the
                // next draw.
                child.getAnimation().setStartTime(child.getDrawingTime() - 1000);
            }
        }
        // A view animation ends on the frame after the one where its time is up.
        View screen = main.getWindow().getDecorView();
        // Draws into an off-screen bitmap the size of the window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        screen.draw(canvas);
        screen.draw(canvas);
    }

    /** The sort menu item, then a choice in the dialog it opens. */
    private static void sortBy(Activity main, int choice) {
        menu(main, R.id.sort);
        // Idles the main looper so the dialog fragment has been added before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(SelectSortModeDialog.TAG);
        dialog.getDialog().findViewById(choice).performClick();
    }

    private static NodesView nodesView(Activity main) {
        return main.findViewById(R.id.nodes_view);
    }

    private static RecyclerView list(Activity main) {
        return main.findViewById(R.id.filesRecyclerView);
    }

    private static View row(Activity main, int position) {
        return list(main).getChildAt(position);
    }

    private static Toolbar toolbar(Activity main) {
        return main.findViewById(R.id.toolbar);
    }

    private static void menu(Activity main, int itemId) {
        // Runs the toolbar item's action as a tap would, without opening the overflow menu.
        toolbar(main).getMenu().performIdentifierAction(itemId, 0);
    }

    /** The names of the rows the list holds, in order (images in the grid show a preview instead). */
    private static List<String> shown(Activity main) {
        List<String> names = new ArrayList<>();
        for (Node node : nodesView(main).getAllNodes()) {
            // Nodes with no name are left out of the list.
            if (node.getName() != null) {
                names.add(node.getName());
            }
        }
        return names;
    }

    private static void assertShown(Activity main, String... names) throws Exception {
        try {
            waitFor(() -> shown(main).equals(List.of(names)));
        } catch (AssertionError timedOut) {
            // On a timeout, compares once more so the failure shows the expected and actual lists.
            assertEquals(List.of(names), shown(main));
        }
    }

    private static String footer(Activity main) {
        RecyclerView list = list(main);
        // The footer is the last child of the list.
        TextView details = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.details);
        // A positive content height proves the footer text is laid out, not only set.
        assertTrue("the count is drawn with a height", details.getHeight() - details.getCompoundPaddingTop() - details.getCompoundPaddingBottom() > 0);
        return details.getText().toString();
    }

    private static byte[] png() throws Exception {
        // A 64 by 64 RGB image, all black, encoded as PNG with the JVM's ImageIO. It gives real
        // image bytes for the lists that show images only.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
