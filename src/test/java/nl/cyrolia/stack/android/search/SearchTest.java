/*
 * Runs search in the main activity end to end: signInWithFiles seeds a small folder tree and signs
 * in, openSearch runs the toolbar's search item, type enters a term key by key, and listed reads
 * every shown text under the nodes list. The list updates asynchronously, so each check first
 * polls with waitFor until an expected text appears and then asserts on the whole list. Recent
 * terms, voice input through the host recognizer, the remote config depth limit and closing search
 * with back are all driven through these same helpers.
 */
package nl.cyrolia.stack.android.search;

import static nl.cyrolia.stack.StubBackend.idle;
import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import stackhost.HostSpeechRecognizer;

/** Search: typed terms, recent terms, voice, and closing search, against the stand-in server. */
public class SearchTest extends AppTest {

    /**
     * Stored at root/work/finance/2025, the deepest file in the tree.
     */
    private static final String FILE = "budget-2025.xlsx";

    /**
     * Set by signInWithFiles, which every test calls first.
     */
    private Activity main;

    /** A new user whose files hold FILE three folders deep (work/finance/2025) and other files; signed in. */
    private void signInWithFiles() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        long work = account.mkdir(root, "work");
        // The inner mkdir makes finance under work, the outer one makes 2025 under finance.
        long year = account.mkdir(account.mkdir(work, "finance"), "2025");
        account.upload(year, FILE, new byte[]{1, 2, 3});
        account.upload(root, "notes.txt", "notes".getBytes());
        account.upload(work, "plan.pdf", "%PDF".getBytes());
        main = StubBackend.signIn(account);
    }

    @Test
    public void typedTermListsTheMatchFromAllFoldersBelow() throws Exception {
        signInWithFiles();
        openSearch();

        type("budget");

        waitFor(() -> listed().contains(FILE));
        List<String> shown = listed();
        // The match is the first text shown; the last is the count line for a single result.
        assertEquals(FILE, shown.get(0));
        assertEquals("1 item", shown.get(shown.size() - 1));
    }

    @Test
    public void termShowsUnderRecentSearchesAndTappingItSearchesAgain() throws Exception {
        signInWithFiles();
        openSearch();
        type("budget");
        waitFor(() -> listed().contains(FILE));
        // Back closes search; the root listing with notes.txt coming back shows it has closed.
        main.onBackPressed();
        waitFor(() -> listed().contains("notes.txt"));

        openSearch();
        // Only the term the user stopped at is kept, not each prefix typed on the way.
        assertEquals(List.of("budget"), texts(main.findViewById(R.id.recentSearchView)));
        // While recent searches show, the nodes list is hidden.
        assertFalse(main.findViewById(R.id.nodes_view).isShown());
        // row needs a clickable group whose shown texts include "budget" exactly, not just as a
        // prefix.
        row(main.findViewById(R.id.recentSearchView), "budget").performClick();

        waitFor(() -> listed().contains(FILE));
        assertFalse(main.findViewById(R.id.recentSearchView).isShown());
        assertFalse(listed().contains("notes.txt"));
    }

    @Test
    public void voiceSearchAsksForTheMicrophoneAndSearchesTheSpokenWords() throws Exception {
        signInWithFiles();
        // The host answers the app's start-up request for MANAGE_DOCUMENTS: it grants that to system apps only.
        answerPermissionRequest(200, Manifest.permission.MANAGE_DOCUMENTS, PackageManager.PERMISSION_DENIED);
        openSearch();
        assertTrue(toolbar().getMenu().findItem(R.id.voiceSearch).isVisible());

        // Tapping voice search makes the activity ask for RECORD_AUDIO; the request code is read
        // back so the answer below reaches that request.
        toolbar().getMenu().performIdentifierAction(R.id.voiceSearch, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The spoken words are set on the host recognizer before the permission is answered.
        HostSpeechRecognizer.say("budget");
        // The grant sets the state later permission checks see; the answer below delivers the
        // dialog's result to the activity itself.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answerPermissionRequest(request.requestCode, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

        waitFor(() -> listed().contains(FILE));
        assertFalse(listed().contains("notes.txt"));
        assertFalse(main.findViewById(R.id.recentSearchView).isShown());
    }

    @Test
    public void termMatchingNothingShowsTheEmptyListText() throws Exception {
        signInWithFiles();
        openSearch();

        type("quarterly");

        waitFor(() -> main.findViewById(R.id.emptyView).isShown());
        // The empty text sits under the nodes list, so listed returns it as the only text.
        assertEquals(List.of("This folder is empty"), listed());
    }

    @Test
    public void searchGoesNoDeeperThanTheRemoteConfigDepth() throws Exception {
        signInWithFiles();
        // FILE is at level 4 below the files root; the remote config now says 3.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("stack_search_depth", 3));
        openSearch();

        type("budget");

        // Levels below the files root: work 1, finance 2, 2025 3, FILE 4; with depth 3 the budget
        // search finds nothing.
        waitFor(() -> main.findViewById(R.id.emptyView).isShown());
        // The folder 2025, at level 3, is found, so the limit includes level 3 and stops before
        // level 4.
        type("2025");
        waitFor(() -> listed().contains("2025"));
        assertFalse(listed().contains(FILE));
    }

    @Test
    public void closingSearchShowsTheFolderThatWasShown() throws Exception {
        signInWithFiles();
        // Opening work first gives search a folder other than the root to return to.
        row(main.findViewById(R.id.nodes_view), "work").performClick();
        waitFor(() -> listed().contains("plan.pdf"));
        openSearch();
        type("budget");
        waitFor(() -> listed().contains(FILE));

        main.onBackPressed();

        waitFor(() -> listed().contains("plan.pdf"));
        // After closing, the search field is gone, not just hidden.
        assertEquals(View.GONE, main.findViewById(R.id.searchFolders).getVisibility());
        assertTrue(listed().contains("finance"));
        assertFalse(listed().contains(FILE));
        assertTrue(toolbar().getMenu().findItem(R.id.search).isVisible());
    }

    /** The answer of the host's permission dialog to a request the activity made. */
    private void answerPermissionRequest(int requestCode, String permission, int result) {
        Intent answer = new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Activity routes a result whose who starts with this prefix to its permission result
        // handling, which is how the system dialog's answer arrives.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    private Toolbar toolbar() {
        return main.findViewById(R.id.toolbar);
    }

    private void openSearch() {
        // Runs the menu item as a tap would; the assertion makes each test continue from an open
        // search field.
        toolbar().getMenu().performIdentifierAction(R.id.search, 0);
        assertTrue(main.findViewById(R.id.searchFolders).isShown());
    }

    /** Types into the search field one key at a time, replacing what it held. */
    private void type(String term) throws InterruptedException {
        EditText field = main.findViewById(R.id.searchFolders);
        // Cleared first, so the new term replaces the old one instead of being appended to it.
        field.setText("");
        for (char c : term.toCharArray()) {
            // One append per character makes each prefix a separate text change, as real typing
            // does: for "budget" the field holds b, bu, bud and so on.
            field.append(String.valueOf(c));
        }
        idle(100);
    }

    /** The texts the list shows (empty text included). */
    private List<String> listed() {
        return texts(main.findViewById(R.id.nodes_view));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped with all its children, so texts in a gone subtree never count.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; texts are gathered depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The clickable row under the given view that shows the text. */
    private static View row(View view, String text) {
        // The outermost match wins: a clickable group holding the text is returned before any
        // clickable child of it. The text must equal a whole shown string.
        if (view instanceof ViewGroup && view.hasOnClickListeners() && texts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
