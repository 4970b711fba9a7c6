// Stand-in for the host's network state, for runs under Robolectric. Robolectric's NetworkInfo objects
// carry a type but no type name, where a device's connectivity service names them ("WIFI", "MOBILE").
// Installed as a Robolectric shadow of android.net.NetworkInfo through
// src/test/resources/robolectric.properties; it names each network after its type as a device does.
package stackhost;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

@Implements(NetworkInfo.class)
public class HostNetworkInfo extends ShadowNetworkInfo {

    @Implementation
    protected String getTypeName() {
        switch (getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "";
        }
    }
}
