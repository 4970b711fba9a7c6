// Stand-in for Firebase Remote Config's settings, for builds and tests here: the real library is
// not served by any registry we can use. Only what the app calls; there is nothing to set.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
