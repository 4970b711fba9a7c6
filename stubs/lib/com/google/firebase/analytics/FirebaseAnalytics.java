// Stand-in for Firebase Analytics, for builds and tests here: the real library is not served by
// any registry we can use. Only what the app calls. Nothing is collected or sent; the setting is
// written to the local log.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i("Analytics", "collection enabled: " + enabled);
    }
}
