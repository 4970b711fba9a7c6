package nl.cyrolia.stack;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaPlugins;

/** Base of the app's tests under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** StackApplication registers a global RxJava error handler once per process; each test starts a new application. */
    @After
    public void resetProcessState() {
        RxJavaPlugins.getInstance().reset();
    }
}
