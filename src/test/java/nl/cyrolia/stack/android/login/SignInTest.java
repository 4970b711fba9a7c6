/*
 * Walks the sign-in screens against the stub backend: entering a host, logging in and, for a
 * two-factor account, the code screen. The logIn helper returns the next started intent, or null
 * when sign-in stays on the form. The tests read that as where the flow went.
 */
package nl.cyrolia.stack.android.login;

import static nl.cyrolia.stack.StubBackend.enterHost;
import static nl.cyrolia.stack.StubBackend.logIn;
import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;
import nl.cyrolia.stack.android.MainActivity;
import nl.cyrolia.stack.android.login.mfa.MFAVerifyActivity;
import nl.cyrolia.stack.android.util.database.UserRepository;
import stackstub.StubServer;

public class SignInTest extends AppTest {

    @Test
    public void signInReachesMainScreenAndRemembersTheAccount() throws Exception {
        String url = StubBackend.url();
        Activity account = enterHost(url);

        Intent next = logIn(account, "alice", "secret");

        // A plain account goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The account must be stored locally under the server URL and user name. The repository is
        // built here with a fixed id supplier and the real clock.
        assertNotNull(new UserRepository(account, () -> "id", new nl.cyrolia.stack.android.util.datetime.RealtimeProvider()).getUser(url, "alice"));
    }

    @Test
    public void wrongPasswordShowsTheCredentialsError() throws Exception {
        Activity account = enterHost(StubBackend.url());

        assertEquals(null, logIn(account, "alice", "wrong"));
        assertEquals(View.VISIBLE, account.findViewById(R.id.credentialsFeedback).getVisibility());
    }

    @Test
    public void hostWhereNoServerAnswersShowsTheHostError() throws Exception {
        // Port 1 on the loopback address, where no server answers.
        Activity account = enterHost("https://127.0.0.1:1");

        waitFor(() -> account.findViewById(R.id.hostnameFeedback).getVisibility() == View.VISIBLE);
        // The login button stays disabled while the host is in error.
        assertTrue(!account.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void twoFactorAccountPassesWithAValidCodeOnly() throws Exception {
        Activity account = enterHost(StubBackend.url());
        Intent mfa = logIn(account, "bob", "secret");
        assertEquals(MFAVerifyActivity.class.getName(), mfa.getComponent().getClassName());

        ActivityController<MFAVerifyActivity> controller = Robolectric.buildActivity(MFAVerifyActivity.class, mfa).setup();
        MFAVerifyActivity verify = controller.get();
        ((EditText) verify.findViewById(R.id.authenticationCode)).setText("000000".equals(StubServer.totpNow(StubBackend.TOTP_SECRET)) ? "111111" : "000000");
        // The code typed just above is 000000, or 111111 when 000000 happens to be the current
        // TOTP. So it is never the valid code.
        verify.findViewById(R.id.verifyButton).performClick();
        waitFor(() -> verify.findViewById(R.id.mfaNotValid).getVisibility() == View.VISIBLE);
        // A rejected code keeps the screen open for another try.
        assertTrue(!verify.isFinishing());

        ((EditText) verify.findViewById(R.id.authenticationCode)).setText(StubServer.totpNow(StubBackend.TOTP_SECRET));
        // The current TOTP from the shared secret must be accepted and finish the screen with
        // RESULT_OK.
        verify.findViewById(R.id.verifyButton).performClick();
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }
}
