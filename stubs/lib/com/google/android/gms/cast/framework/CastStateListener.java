// Stand-in for the Google Cast SDK (play-services-cast-framework), for builds and tests here: the
// real library is not served by any registry we can use. Only what the app calls; no devices.
package com.google.android.gms.cast.framework;

/** Told each change of the cast state (a CastState value). */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
