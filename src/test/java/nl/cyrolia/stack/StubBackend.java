package nl.cyrolia.stack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaPlugins;
import stackstub.StubServer;

/** The stand-in server (stubs/server) for the tests, started once per test run, trusted through the JVM's trust store setting. */
public final class StubBackend {

    public static final String TOTP_SECRET = "JBSWY3DPEHPK3PXP";

    private static StubServer server;

    private StubBackend() {
    }

    public static synchronized String url() throws Exception {
        if (server == null) {
            server = StubServer.start(0, 100L * 1024 * 1024, "alice:secret", "bob:secret:" + TOTP_SECRET);
            System.setProperty("javax.net.ssl.trustStore", server.trustStorePath().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return server.url();
    }

    /** Runs the main looper until the condition holds, as the app's network calls answer on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** StackApplication registers a global RxJava error handler once per process; each test starts a new application. */
    public static void resetProcessState() {
        RxJavaPlugins.getInstance().reset();
    }
}
