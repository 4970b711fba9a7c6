/*
 * WifiChecker that returns the fixed value given at construction and ignores checkCaptive.
 */
package nl.cyrolia.stack.android.util.network;

public class TestWifiChecker implements WifiChecker {

    private boolean wifiEnabled;

    public TestWifiChecker(final boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    @Override
    public boolean wifiEnabled(final boolean checkCaptive) {
        return this.wifiEnabled;
    }
}
