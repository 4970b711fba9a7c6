/*
 * Puts three images into MediaStore, signs in and opens settings, then drives the backup row, a
 * Compose view, by walking its semantics tree and invoking the click action. One test lets the
 * backup run and expects all three files in the device's backup folder, the completed flag in
 * BackupPreferences, and notification 1000 with the completed title. The other cancels and expects
 * the unique backup work to finish with fewer than three files uploaded and the start button back.
 * tap checks the label before clicking and waits for it to change, which keeps start and cancel in
 * order.
 */
package nl.cyrolia.stack.android.instantupload;

import static nl.cyrolia.stack.android.instantupload.InstantUploadTest.grantMediaPermissions;
import static nl.cyrolia.stack.android.instantupload.InstantUploadTest.server;
import static nl.cyrolia.stack.android.instantupload.InstantUploadTest.takeMedia;
import static nl.cyrolia.stack.android.instantupload.InstantUploadTest.waitLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;
import android.provider.MediaStore;

import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.util.preferences.BackupPreferences;
import nl.cyrolia.stack.android.workmanager.WorkerTags;

/** Backup of all photos, started and cancelled with the button under the instant photo upload setting. */
public class BackupTest extends AppTest {

    /**
     * The server folder for this device, built from Build.MODEL and listed through
     * InstantUploadTest.server.
     */
    private static final String FOLDER = "files/InstantBackup/" + Build.MODEL;

    @Test
    public void everyPhotoGoesToTheDeviceBackupFolderAndCompletionIsNotified() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        Activity main = settingsWithThreePhotos(account);

        tap(main, R.string.backup_all_current_pictures);
        // A progress line such as "40% done, file 2 of 3" must appear, showing the status counts
        // files.
        waitLong(() -> texts(root(main)).stream().anyMatch(line -> line.matches("\\d+% done, file \\d of 3")));

        // The button vanishes when the backup is complete, which is when the results are checked.
        waitLong(() -> button(main) == null);
        assertEquals(List.of("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg"), server(account, FOLDER));
        assertTrue(new BackupPreferences(main).isBackupComplete());
        Notification shown = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1000);
        assertEquals(main.getString(R.string.notification_backup_completed_title),
            shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void cancelStopsARunningBackup() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        Activity main = settingsWithThreePhotos(account);
        WorkManager workManager = WorkManager.getInstance(main);
        tap(main, R.string.backup_all_current_pictures);
        // Cancel needs the unique backup work to exist, so the test waits for it after the start
        // tap.
        StubBackend.waitFor(() -> !backupWork(workManager).isEmpty());

        tap(main, R.string.cancel_picture_backup);

        waitLong(() -> backupWork(workManager).stream().allMatch(work -> work.getState().isFinished()));
        // After every work item has finished, three more seconds let any upload still in flight
        // land, so the count below is final.
        StubBackend.idle(3000);
        // Fewer than three files on the server shows the run stopped before the end.
        assertTrue(server(account, FOLDER).size() < 3);
        assertEquals(main.getString(R.string.backup_all_current_pictures), text(button(main)));
    }

    private static Activity settingsWithThreePhotos(StubBackend.Account account) throws Exception {
        grantMediaPermissions();
        // The user has given usage access, so the status line counts files (without it, it reads the host's
        // network statistics, a service Robolectric does not publish).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        // Epoch seconds; now - 100 + i gives now - 99, now - 98 and now - 97, so IMG_3 is the
        // newest.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 3; i++) {
            takeMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_" + i + ".jpg", "image/jpeg", now - 100 + i);
        }
        Activity main = StubBackend.signIn(account);
        // Settings opens from the main screen and gets 300 ms to build the Compose row.
        main.findViewById(R.id.menuSettings).performClick();
        StubBackend.idle(300);
        return main;
    }

    private static List<WorkInfo> backupWork(WorkManager workManager) {
        try {
            // get() blocks on the future for the unique work named TAG_BACKUP_WORKER; any failure
            // becomes an AssertionError so wait conditions can call this.
            return workManager.getWorkInfosForUniqueWork(WorkerTags.TAG_BACKUP_WORKER).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The button the backup row shows (start, or cancel above the status line), or null when it shows none. */
    private static SemanticsNode button(Activity main) {
        // The first node with an OnClick action, found depth first.
        return clickable(root(main));
    }

    private static SemanticsNode root(Activity main) {
        ComposeView view = main.findViewById(R.id.backupComposeView);
        // The ComposeView's first child is the Compose root, whose semantics owner gives the
        // tree's root node; this works only once the content is composed.
        return ((ViewRootForTest) view.getChildAt(0)).getSemanticsOwner().getRootSemanticsNode();
    }

    /** The lines of text under a node. */
    private static List<String> texts(SemanticsNode node) {
        List<String> lines = new ArrayList<>();
        // Nodes without a Text property add no line but are still searched.
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            lines.add(text(node));
        }
        for (SemanticsNode child : node.getChildren()) {
            lines.addAll(texts(child));
        }
        return lines;
    }

    private static SemanticsNode clickable(SemanticsNode node) {
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = clickable(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(SemanticsNode node) {
        // Only the first entry of the Text list is used, so a node with several texts reports just
        // the first.
        return node.getConfig().get(SemanticsProperties.INSTANCE.getText()).get(0).getText();
    }

    /** Taps the button after checking it reads the label, as a user would, and waits until it turns. */
    private static void tap(Activity main, int label) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(label);
        assertEquals(text, text(button(main)));
        ((Function0<?>) button(main).getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
        // The wait ends when the button is gone or its label has changed.
        StubBackend.waitFor(() -> button(main) == null || !text.equals(text(button(main))));
    }
}
