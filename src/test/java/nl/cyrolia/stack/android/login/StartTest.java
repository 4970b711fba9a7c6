/*
 * Checks that a launch with no signed-in account opens the sign-in screen with its host field and
 * login button visible.
 */
package nl.cyrolia.stack.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;

public class StartTest extends AppTest {

    @Test
    public void freshStartLandsOnSignIn() throws Exception {
        Activity shown = AppRunner.launch();

        // Checks the exact class, not a subclass.
        assertEquals(AccountActivity.class, shown.getClass());
        assertTrue(shown.findViewById(R.id.hostnameInput).isShown());
        assertTrue(shown.findViewById(R.id.loginButton).isShown());
    }
}
