package nl.cyrolia.stack;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import rx.plugins.RxJavaPlugins;

/**
 * On a device StackApplication registers its RxJava error handler in a new process. Under Robolectric each test
 * creates the application again in the same class loader, and a stream of the test before that still errs after its
 * end installs RxJava's default handler, so the handler is cleared right before the application is created.
 * Registered in META-INF/services.
 */
public class FreshRxJavaPlugins implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        RxJavaPlugins.getInstance().reset();
    }
}
