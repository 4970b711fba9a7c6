/*
 * Answers whether Wi-Fi is switched on and, optionally, whether it carries the active connection,
 * using the Wi-Fi and connectivity system services from the application-wide context.
 * isWifiEnabledAndActive checks the radio, then the active network, and only when asked runs a
 * blocking HTTP probe through isCaptivePortal. isWifiEnabled checks the radio alone. The class
 * keeps no state between calls.
 */
package nl.cyrolia.stack.android.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.cyrolia.stack.android.StackApplication;

import timber.log.Timber;

public final class NetworkUtil {

    private static final String TAG = NetworkUtil.class.getSimpleName();

    private NetworkUtil() {
        // empty private constructor
    }

    /**
     * Detect whether the wifi is active network
     */
    public static boolean isWifiEnabledAndActive(final boolean checkCaptive) {

        // The radio is checked first, so when Wi-Fi is off there is no connectivity lookup and no
        // probe, and the result is false.
        final WifiManager wifiManager = (WifiManager)
            StackApplication.Companion.getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) { // wifi is enabled
            Timber.d("wifi is enabled ");

            final ConnectivityManager connManager = (ConnectivityManager)
                StackApplication.Companion.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // All three must hold: an active network exists, it is connected, and its type is
            // Wi-Fi. A connected mobile network with Wi-Fi switched on still gives false.
            if (null != networkInfo && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                Timber.d("wifi is active network");
                // With checkCaptive the result is the probe's answer, which means network I/O.
                // Android rejects that on the main thread, so callers passing true must run off
                // it.
                if (checkCaptive) {
                    return NetworkUtil.isCaptivePortal();
                } else {
                    return true;
                }


            } else {
                Timber.d("active network is not wifi");
            }

        } else {
            Timber.d("wifi is disabled");
        }
        return false;

    }

    /**
     * Returns true only when the probe completes with HTTP 204; any other status, a timeout or an
     * I/O error gives false.
     */
    private static boolean isCaptivePortal() {
        Timber.d("isCaptivePortal");
        boolean isCaptive = false;
        HttpURLConnection captive = null;
        Timber.d("Check https://clients3.google.com/generate_204");
        try {

            final URL url = new URL("https://clients3.google.com/generate_204");
            captive = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a redirecting reply reports its own 3xx code and
            // yields false.
            captive.setInstanceFollowRedirects(false);
            // Connect and read each wait at most 10000 ms, so a stalled probe gives up after
            // roughly 20 seconds.
            captive.setConnectTimeout(10000);
            captive.setReadTimeout(10000);
            captive.setUseCaches(false);
            // Reading the stream sends the request; a status of 400 or above throws IOException
            // and ends in the catch with false.
            captive.getInputStream();
            isCaptive = captive.getResponseCode() == 204;

        } catch (IOException e) {
            Timber.d("Probably not a portal: exception " + e);
        } finally {
            if (captive != null) {
                captive.disconnect();
            }
        }
        return isCaptive;
    }


    public static boolean isWifiEnabled() {
        // Unlike isWifiEnabledAndActive, a missing Wi-Fi service is tolerated here and reported as
        // disabled.
        final WifiManager wifiManager = (WifiManager) StackApplication.Companion.getContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            Timber.d("wifi is enabled ");
            return true;
        } else {
            Timber.d("wifi is disabled ");
            return false;
        }
    }

}
