/*
 * WifiChecker backed by the live device check in NetworkUtil.isWifiEnabledAndActive.
 */
package nl.cyrolia.stack.android.util.network;

public class NetworkWifiChecker implements WifiChecker {

    @Override
    public boolean wifiEnabled(final boolean checkCaptive) {
        return NetworkUtil.isWifiEnabledAndActive(checkCaptive);
    }
}
