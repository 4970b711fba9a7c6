/*
 * Drives the settings screen the way the system runs the app: open builds each activity from its
 * intent with Robolectric and follows the chain of activities they start, started holds those
 * controllers, and home pauses and stops them all. signIn goes from the launcher intent through
 * the sign-in screen, settings taps the drawer entry, and next waits for and takes the intent an
 * activity starts. Plain views are read by id, while Compose content such as the accounts list is
 * read through its semantics tree: roots collects the tree of every window, find picks a clickable
 * node by its text, and tap runs that node's click action. NoInfiniteAnimations is switched on
 * before each test and off after it.
 */
package nl.cyrolia.stack.android.settings;

import static nl.cyrolia.stack.StubBackend.PASSWORD;
import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsPropertyKey;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.StubBackend.Account;
import nl.cyrolia.stack.android.MainActivity;
import nl.cyrolia.stack.android.login.AccountActivity;
import nl.cyrolia.stack.android.login.LoginActivity;
import nl.cyrolia.stack.android.login.StartActivity;
import nl.cyrolia.stack.android.nodes.Type;
import nl.cyrolia.stack.android.trash.TrashActivityNew;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;
import stackhost.HostBiometricPrompt;

/** Settings in the drawer: storage used, accounts, log out, the app lock, the toggles, links, feedback. */
public class SettingsTest extends AppTest {

    /** The activities this run has started and not yet stopped, as the system holds them. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * The policy applies only to windows composed from now on, so it is set before any activity is
     * built.
     */
    @Before
    public void endInfiniteAnimations() {
        NoInfiniteAnimations.use(true);
    }

    /**
     * The recomposer factory is global, so the default is put back for tests that run later.
     */
    @After
    public void keepInfiniteAnimations() {
        NoInfiniteAnimations.use(false);
    }

    @Test
    public void settingsShowTheBytesTheServerReportsUsed() throws Exception {
        Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "a.bin", new byte[5000]);
        Activity main = settings(signIn(account));

        // 5000 bytes over 1024 is about 4.88, shown rounded as 4.9 KB; the quota part comes from
        // what the server reports.
        waitFor(() -> text(main, R.id.usageText).startsWith("4.9 KB / 100 MB"));
    }

    @Test
    public void addAnAccountAndSwitchBackToTheFirstFromTheList() throws Exception {
        Account first = StubBackend.newAccount();
        Account second = StubBackend.newAccount();
        Activity main = settings(signIn(first));
        // Taken while the first account is signed in, since label reads the address stored at the
        // time of the call.
        String firstLabel = label(first);

        // Tapping the signed-in account opens the accounts list; Add account then starts the
        // sign-in flow from main.
        tap(firstLabel);
        tap("Add account");
        Activity secondMain = settings(signInOn(open(next(main)), second));
        assertEquals(second.name, LoginPreferences.getUsername().get());

        // Both accounts are on the same server, so firstLabel still names the first account in the
        // second account's list.
        tap(label(second));
        tap(firstLabel);
        // Picking the first account leads to a sign-in screen with its name already filled in.
        Activity again = open(next(secondMain));
        assertEquals(first.name, text(again, R.id.username));
        // logInOn gives the intent that follows signing in, and open follows the chain to its end.
        open(logInOn(again, first.name));
        assertEquals(first.name, LoginPreferences.getUsername().get());
    }

    @Test
    public void logOutReturnsToSignInWithTheTokenCleared() throws Exception {
        Activity main = settings(signIn(StubBackend.newAccount()));
        assertTrue(LoginPreferences.getDeviceToken().isPresent());

        shadowOf(main).clickMenuItem(R.id.logout);

        Intent signInAgain = next(main);
        assertEquals(AccountActivity.class.getName(), signInAgain.getComponent().getClassName());
        assertFalse(LoginPreferences.getDeviceToken().isPresent());
        // open stops and destroys every started activity, main included, when an intent in the
        // chain carries both CLEAR_TASK and NEW_TASK.
        open(signInAgain);
        assertTrue(main.isDestroyed());
    }

    @Test
    public void screenLockIsAskedAtStartAndOnReturnToTheForeground() throws Exception {
        Activity main = settings(signIn(StubBackend.newAccount()));
        // Screen lock is a Compose row; passing the host biometric prompt turns the setting on.
        tap("Screen lock");
        waitFor(HostBiometricPrompt::isShowing);
        HostBiometricPrompt.pass();
        waitFor(LoginPreferences::getDeviceCredentialsEnabled);

        // The next start asks for the lock, and passes to the main screen once it is given.
        home();
        // Built directly rather than through open, so the chain is not followed and each step
        // below is taken by hand.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)).setup();
        started.add(start);
        Intent lock = next(start.get());
        assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
        Activity login = open(lock);
        waitFor(HostBiometricPrompt::isShowing);
        HostBiometricPrompt.pass();
        waitFor(login::isFinishing);
        // Robolectric does not pass login's result back on its own, so it is delivered to start
        // with the code login set.
        shadowOf(start.get()).receiveResult(lock, shadowOf(login).getResultCode(), null);
        // With the result in, start goes on to the main screen.
        Activity unlocked = open(next(start.get()));
        assertEquals(MainActivity.class, unlocked.getClass());

        // Leaving the app and coming back shows the lock again.
        home();
        ActivityController<?> back = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(back);
        // Read from the application's shadow, which records activities started from any context,
        // rather than from one activity.
        Intent relock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), relock.getComponent().getClassName());
    }

    @Test
    public void togglesKeepTheirStateWhenTheScreenIsOpenedAgain() throws Exception {
        Activity main = settings(signIn(StubBackend.newAccount()));
        // Each pair is a row's id and the id of the checkbox inside it.
        int[][] rows = {{R.id.enabledDebugLog, R.id.debugLogCheckBox}, {R.id.analytics, R.id.analyticsCheckBox},
            {R.id.enableScanLayout, R.id.saveScansLocal}, {R.id.chromecastImageQuality, R.id.checkbox}};
        boolean[] before = new boolean[rows.length];
        for (int i = 0; i < rows.length; i++) {
            before[i] = checked(main, rows[i]);
            // Clicking the row, not the checkbox, flips the setting.
            main.findViewById(rows[i][0]).performClick();
        }

        home();
        // After home a new MainActivity is opened and its settings shown, so the states come from
        // what was saved, not from the old views.
        Activity reopened = settings(open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
        for (int i = 0; i < rows.length; i++) {
            // Each toggle must have flipped once: a row that was off before reads back on, and the
            // other way round.
            assertEquals("row " + i, !before[i], checked(reopened, rows[i]));
        }
    }

    @Test
    public void linksOpenHelpPrivacyReviewAndTrash() throws Exception {
        Activity main = settings(signIn(StubBackend.newAccount()));

        main.findViewById(R.id.help).performClick();
        // Each click starts one intent, which next takes off the queue, so each check sees only
        // its own click's intent.
        assertEquals("https://www.company-nl.example/knowledgebase/stack", next(main).getDataString());
        main.findViewById(R.id.PrivacyPolicy).performClick();
        assertTrue(next(main).getDataString().contains("privacy-policy"));
        main.findViewById(R.id.review).performClick();
        assertEquals(SettingsFragment.PLAYSTORE_URL, next(main).getDataString());
        main.findViewById(R.id.trash).performClick();
        assertEquals(TrashActivityNew.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void feedbackMailCarriesTheDebugLog() throws Exception {
        Activity main = settings(signIn(StubBackend.newAccount()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.enabledDebugLog).performClick();
        // A line logged through Timber once the debug log is on; the test then waits for the log
        // file to appear in the app's files folder.
        timber.log.Timber.i("something the user saw");
        File log = new File(main.getFilesDir(), "logfile.log");
        waitFor(log::exists);

        main.findViewById(R.id.feedback).performClick();

        Intent chooser = next(main);
        // After the chooser is taken no further start is queued, so the mail is offered exactly
        // once.
        assertNull("the mail is offered once", shadowOf(main).peekNextStartedActivity());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        android.net.Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(attached);
        // The attachment is read through its content URI and must equal the log file's text, read
        // as UTF-8, in full.
        try (InputStream in = main.getContentResolver().openInputStream(attached)) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), body);
            assertTrue(body.contains("something the user saw"));
        }
    }

    @Test
    public void coldStartAskingForSettingsOpensSettings() throws Exception {
        signIn(StubBackend.newAccount());
        home();

        // A cold start with the settings type opens settings without the drawer being tapped.
        Activity main = open(MainActivity.createStartIntent(RuntimeEnvironment.getApplication(), Type.SETTINGS));
        StubBackend.idle(300);

        assertEquals(main.getString(R.string.navigation_settings), main.getTitle().toString());
        assertTrue(main.findViewById(R.id.usageText).isShown());
    }

    // --- running the app as the system would, keeping its activities so "Home" can stop them

    private Activity open(Intent intent) throws Exception {
        // Returns the last activity built; null when the first intent is null or has no component.
        Activity activity = null;
        // Stops at the first intent without a component, which open does not build; that intent
        // has already been taken off the queue.
        while (intent != null && intent.getComponent() != null) {
            // asSubclass throws ClassCastException if the component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // As the system does, CLEAR_TASK only counts together with NEW_TASK.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                for (ActivityController<?> controller : started) {
                    controller.pause().stop().destroy();
                }
                started.clear();
            }
            // setup runs create, start and resume; the controller is kept so home or a later task
            // clear can stop it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            activity = controller.get();
            // Idling runs work the activity posted while starting, which may start the next
            // activity in the chain.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** The user leaves the app: every activity it shows or keeps is stopped. */
    private void home() {
        // Controllers are paused and stopped but not destroyed.
        for (ActivityController<?> controller : started) {
            controller.pause().stop();
        }
        // Cleared so a later CLEAR_TASK in open does not act on these controllers again.
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity signIn(Account account) throws Exception {
        // open follows the launcher intent to the sign-in screen, whose views signInOn fills in.
        return signInOn(open(RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())), account);
    }

    /** Gives the server and the account's name and password on the sign-in screen. */
    private Activity signInOn(Activity sign, Account account) throws Exception {
        EditText hostname = sign.findViewById(R.id.hostnameInput);
        hostname.setText(StubBackend.url());
        // Sends the keyboard's Next action, as when the user moves on from the server field.
        hostname.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Activity main = open(logInOn(sign, account.name));
        StubBackend.idle(300);
        return main;
    }

    private static Intent logInOn(Activity sign, String name) throws Exception {
        return StubBackend.logIn(sign, name, PASSWORD);
    }

    private static Activity settings(Activity main) throws Exception {
        main.findViewById(R.id.menuSettings).performClick();
        StubBackend.idle(300);
        return main;
    }

    /** How the accounts list names the account signed in now. */
    private static String label(Account account) {
        return account.name + " @ " + LoginPreferences.getStackWebadres(RuntimeEnvironment.getApplication()).get()
            .replace("https://", "");
    }

    private static Intent next(Activity activity) throws Exception {
        // Polls because an activity may start the next one only after background work;
        // getNextStartedActivity then removes it, so repeated calls return successive intents.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int[] row) {
        // Looking the checkbox up inside its row keeps a shared id such as R.id.checkbox from
        // matching a checkbox in another row.
        return ((CheckBox) activity.findViewById(row[0]).findViewById(row[1])).isChecked();
    }

    // --- Compose: what a user reads and taps in a ComposeView

    /** The semantics roots of the Compose content in every window shown (screens, then popups). */
    private static List<SemanticsNode> roots() {
        // mViews, read by reflection, holds the root view of every window WindowManagerGlobal
        // tracks, in the order they were added.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<SemanticsNode> out = new ArrayList<>();
        for (View window : windows) {
            composeRoots(window, out);
        }
        return out;
    }

    private static void composeRoots(View view, List<SemanticsNode> out) {
        if (view instanceof ViewRootForTest) {
            // Descent stops at a Compose owner view; its semantics owner gives the root node of
            // that window's content.
            out.add(((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                composeRoots(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static SemanticsNode find(String label) {
        // Roots are checked in window order, so a match on a screen wins over one in a popup above
        // it.
        for (SemanticsNode root : roots()) {
            SemanticsNode found = find(root, label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(String label) throws Exception {
        // find runs again after the wait to get the node itself.
        waitFor(() -> find(label) != null);
        // Clicks through the node's OnClick semantics action instead of a touch event.
        AccessibilityAction<?> click = (AccessibilityAction<?>) property(find(label), "OnClick");
        ((Function0<?>) click.getAction()).invoke();
        // Idling lets recomposition and any work the click posted run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first node, in reading order, that can be clicked and whose text holds the label. */
    private static SemanticsNode find(SemanticsNode node, String label) {
        Object text = property(node, "Text");
        // A node matches only with both a text and a click action; its text is a list, and one
        // entry must equal the label exactly.
        if (text != null && property(node, "OnClick") != null) {
            for (Object line : (List<?>) text) {
                if (line.toString().equals(label)) {
                    return node;
                }
            }
        }
        // Depth-first in child order, the parent tried before its children.
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object property(SemanticsNode node, String name) {
        // The configuration iterates as key-value entries; keys are matched by name, and null
        // means the node lacks that property.
        for (Object o : node.getConfig()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
            if (((SemanticsPropertyKey<?>) entry.getKey()).getName().equals(name)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
