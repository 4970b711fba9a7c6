/*
 * Drives the main screen's review flow by moving it through a leave-and-return while the review
 * task counter is preset to 5, then checks what the app stores in OnboardPreferences. The first
 * test starts with no review date and expects one written within the last minute, with no fragment
 * under the "reviewDialogFragment" tag. The second presets a date seven months back and expects
 * that tag's dialog, whose confirm button starts a view intent for the store page and writes a
 * fresh date. Results show up only after the resume is handled, so each check waits with
 * StubBackend.waitFor.
 */
package nl.cyrolia.stack.android;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.util.preferences.OnboardPreferences;

/** After five completed tasks, coming back to the main screen starts the review flow; half a year after a review the reminder asks again. */
public class ReviewPromptTest extends AppTest {

    /**
     * Runs the pause, stop, restart, start, resume sequence on the main thread, in the order
     * Android uses when the user leaves and returns, so the screen sees a return rather than its
     * first launch.
     */
    private static void leaveAndComeBack(Activity main) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        });
    }

    @Test
    public void reviewFlowRunsAfterFiveTasksAndItsDateIsKept() throws Exception {
        // Set on the application context before sign-in, so the main screen already sees five
        // completed tasks when it first starts.
        OnboardPreferences.setReviewTaskCounter(RuntimeEnvironment.getApplication(), 5);
        Activity main = StubBackend.signIn(StubBackend.newAccount());
        // A fresh account has no stored date, so any date found later must come from the return
        // below.
        assertNull(OnboardPreferences.reviewTakenDate(main));

        leaveAndComeBack(main);

        // The date is written only after the resumed screen has run the flow, so an immediate read
        // could still give null.
        waitFor(() -> OnboardPreferences.reviewTakenDate(main) != null);
        // Later than one minute ago shows the date was written during this test, not left from
        // earlier.
        assertTrue(DateTime.parse(OnboardPreferences.reviewTakenDate(main)).isAfter(DateTime.now().minusMinutes(1)));
        assertNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("reviewDialogFragment"));
    }

    @Test
    public void reminderHalfAYearLaterOpensTheStorePage() throws Exception {
        OnboardPreferences.setReviewTaskCounter(RuntimeEnvironment.getApplication(), 5);
        // Seven months back puts the last review past the half-year mark this test covers.
        OnboardPreferences.setReviewTakenDate(RuntimeEnvironment.getApplication(), DateTime.now().minusMonths(7).toString());
        FragmentActivity main = (FragmentActivity) StubBackend.signIn(StubBackend.newAccount());

        leaveAndComeBack(main);

        // The fragment is added after the resume and its view after that, hence two waits before
        // the click.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("reviewDialogFragment") != null);
        DialogFragment reminder = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("reviewDialogFragment");
        waitFor(() -> reminder.getView() != null);
        reminder.getView().findViewById(R.id.reviewDialogConfirm).performClick();

        // The three checks pin an ACTION_VIEW intent for the app's store page, limited to the
        // store package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=nl.cyrolia.stack", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // Confirming the reminder also stores a fresh date.
        assertTrue(DateTime.parse(OnboardPreferences.reviewTakenDate(main)).isAfter(DateTime.now().minusMinutes(1)));
    }
}
