/*
 * Single-method abstraction for asking whether Wi-Fi is usable, with a checkCaptive flag.
 */
package nl.cyrolia.stack.android.util.network;

public interface WifiChecker {

    boolean wifiEnabled(final boolean checkCaptive);
}
