package nl.cyrolia.stack.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        StubBackend.resetProcessState();
    }

    @Test
    public void freshStartLandsOnSignIn() throws Exception {
        Activity shown = AppRunner.launch();

        assertEquals(AccountActivity.class, shown.getClass());
        assertTrue(shown.findViewById(R.id.hostnameInput).isShown());
        assertTrue(shown.findViewById(R.id.loginButton).isShown());
    }
}
