/*
 * Drives the share dialog of a signed-in main screen against a stub backend, and checks each
 * setting both in the dialog and on the server's copy of the node. Every test first makes an
 * account with file(), then calls share(). share() signs in once, long-presses the named row,
 * picks shareUrl and waits until the server holds a share whose token ends the shown link. The
 * fields account, main, nodeId and dialog carry that state from share() to the helpers, so file()
 * must run before the first share(). Server state is read through the HTTP API by serverNode() and
 * serverShare(), and polled with waitFor until writes land.
 */
package nl.cyrolia.stack.android.share;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.common.dialogs.share.AskPasswordDialog;
import nl.cyrolia.stack.android.common.dialogs.share.CustomShareDescriptionDialog;
import nl.cyrolia.stack.android.common.dialogs.share.CustomShareNameDialog;
import nl.cyrolia.stack.android.common.dialogs.share.ShareNodeDialog;
import nl.cyrolia.stack.android.nodes.views.list.NodeRowViewLinearLayout;

/** Share links: the share dialog opened from a node's menu (shareUrl) on the main screen. */
public class ShareLinkTest extends AppTest {

    /**
     * Made by file(); share() signs in with it and serverNode() reads through it.
     */
    private StubBackend.Account account;
    /**
     * The signed-in activity: null until the first share() call, which keeps it for later calls.
     */
    private AppCompatActivity main;
    /**
     * Server id of the node last shared, looked up by path in share(); serverNode() reads it.
     */
    private long nodeId;
    /**
     * Decor view of the open share dialog's window, replaced on each share(); text() and the
     * clicks look up views in it.
     */
    private View dialog;

    @Test
    public void sharingAFileShowsItsLinkWhichCopyAndSendHandOn() throws Exception {
        share(file());

        // The expected link is the backend URL plus "/s/" and the token the server gave the share,
        // so it follows whatever token the server chose.
        String link = StubBackend.url() + "/s/" + serverShare().get("token").getAsString();
        assertEquals(link, text(R.id.actualShareLink));

        dialog.findViewById(R.id.copyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.findViewById(R.id.getLink).performClick();
        // The send button is expected to start an ACTION_SEND intent; Robolectric records it
        // instead of launching it, and getNextStartedActivity hands it back.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void passwordIsStoredOnTheShare() throws Exception {
        share(file());

        toggle(R.id.passwordProtectSwitch);
        AskPasswordDialog ask = child(AskPasswordDialog.class);
        ((EditText) ask.getDialog().findViewById(R.id.password)).setText("open sesame");
        confirm(ask);

        // Only the hasPassword flag is checked; waitFor retries until the server's share reports
        // it.
        waitFor(() -> serverShare().get("hasPassword").getAsBoolean());
    }

    @Test
    public void expiryDateIsStoredOnTheShare() throws Exception {
        share(file());

        toggle(R.id.expirationDateSwitch);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(10);
        // Joda months run from 1 to 12 while DatePicker months start at 0, so a day in March (3)
        // goes to the picker as month 2.
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Expected expiresAt: the start of the chosen day in the default time zone, as whole
        // seconds since the epoch (Joda millis divided by 1000).
        long midnight = day.toDateTimeAtStartOfDay().getMillis() / 1000;
        // has() comes first because a share without an expiry may lack the member, and get() would
        // then return null.
        waitFor(() -> serverShare().has("expiresAt") && serverShare().get("expiresAt").getAsLong() == midnight);
        assertEquals(day.toString("dd/MM/yyyy"), text(R.id.expirationDate));
    }

    @Test
    public void descriptionIsStoredOnTheShare() throws Exception {
        share(file());

        toggle(R.id.shareDescriptionSwitch);
        CustomShareDescriptionDialog describe = child(CustomShareDescriptionDialog.class);
        ((EditText) describe.getDialog().findViewById(R.id.shareDescriptionEditText)).setText("Minutes of Monday");
        confirm(describe);

        waitFor(() -> serverShare().has("description") && serverShare().get("description").getAsString().equals("Minutes of Monday"));
        assertEquals("Minutes of Monday", text(R.id.shareDescription));
    }

    @Test
    public void customNameChangesTheLinkAndTooShortOrOddNamesAreRefused() throws Exception {
        share(file());

        // Opens the name dialog; idling lets the fragment transaction run so that child() can find
        // it.
        dialog.findViewById(R.id.customLink).performClick();
        idle();
        CustomShareNameDialog name = child(CustomShareNameDialog.class);
        EditText field = name.getDialog().findViewById(R.id.customName);
        View update = ((AlertDialog) name.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // "team" leaves the update button disabled while "team-notes" enables it; a text with a
        // space does not stay in the field, which reads back empty.
        field.setText("team");
        assertFalse(update.isEnabled());
        field.setText("team notes");
        assertEquals("", field.getText().toString());
        field.setText("team-notes");
        assertTrue(update.isEnabled());
        update.performClick();

        // A custom name becomes the share's token, so the link ends in it.
        String link = StubBackend.url() + "/s/team-notes";
        waitFor(() -> text(R.id.actualShareLink).equals(link));
        assertEquals("team-notes", serverShare().get("token").getAsString());
    }

    @Test
    public void allowUploadsIsOfferedForFoldersOnlyAndStoredOnTheShare() throws Exception {
        String file = file();
        account.mkdir(account.filesRoot(), "inbox");
        share(file);
        // For a file the allowUploads switch is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.allowUploads).getVisibility());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("shareNodeDialog")).dismiss();
        // The file's share dialog is dismissed and this idle lets that run, so the tag lookup in
        // share() then finds the folder's dialog.
        idle();

        share("inbox");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.allowUploads).getVisibility());
        toggle(R.id.allowUploads);

        waitFor(() -> serverShare().get("allowUpload").getAsBoolean());
    }

    @Test
    public void switchingSharingOffRemovesTheShare() throws Exception {
        share(file());

        toggle(R.id.shareSwitch);

        waitFor(() -> !serverNode().has("share"));
        // With sharing off the server node has no share, and the link falls back to the bare
        // prefix with no token.
        assertEquals(StubBackend.url() + "/s/", text(R.id.actualShareLink));
    }

    // ---- helpers ----

    private String file() throws Exception {
        // Makes a new account on each call, with one file notes.txt in its files root, and returns
        // the name that share() looks for.
        account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "notes.txt", "hello".getBytes());
        return "notes.txt";
    }

    /** Signs in (once), selects the node's row with a long press, picks shareUrl from the menu, and waits for the link. */
    private void share(String name) throws Exception {
        // The first call signs in; later calls wait until the listing shows a row with that name,
        // since row() returns null until then.
        if (main == null) {
            main = (AppCompatActivity) StubBackend.signIn(account);
        } else {
            waitFor(() -> row(main.getWindow().getDecorView(), name) != null);
        }
        View row = row(main.getWindow().getDecorView(), name);
        row.performLongClick();
        idle();
        shadowOf(main).clickMenuItem(R.id.shareUrl);
        idle();
        ShareNodeDialog share = (ShareNodeDialog) main.getSupportFragmentManager().findFragmentByTag("shareNodeDialog");
        dialog = share.getDialog().getWindow().getDecorView();
        // Looked up before the wait below, which reads the server through serverNode().
        nodeId = account.id("files/" + name);
        // Opening the dialog is expected to create the share; the wait holds until the server has
        // it and the dialog shows its token, which the tests then rely on.
        waitFor(() -> serverNode().has("share") && text(R.id.actualShareLink).endsWith("/s/" + serverShare().get("token").getAsString()));
    }

    /**
     * Flips a switch in the dialog and idles, so its listeners and any dialogs they open run
     * before the test goes on.
     */
    private void toggle(int switchId) throws Exception {
        ((SwitchCompat) dialog.findViewById(switchId)).toggle();
        idle();
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, and fails
     * the test if none is shown.
     */
    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Clicks the dialog fragment's positive button and idles the main looper so that its handlers
     * run.
     */
    private static void confirm(DialogFragment fragment) {
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for a node row whose title equals name; null if there is
     * none.
     */
    private static View row(View view, String name) {
        if (view instanceof NodeRowViewLinearLayout && name.equals(((TextView) view.findViewById(R.id.title)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the server's state, through its HTTP API ----

    private JsonObject serverNode() {
        // Checked failures from the HTTP call become AssertionErrors, so callers and waitFor
        // conditions need no throws handling.
        try {
            return account.get("nodes/" + nodeId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gson returns null here when the node has no share member, which is why share() tests
     * serverNode().has("share") first.
     */
    private JsonObject serverShare() {
        return serverNode().getAsJsonObject("share");
    }
}
