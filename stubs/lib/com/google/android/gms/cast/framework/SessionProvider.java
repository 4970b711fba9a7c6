// Stand-in for the Google Cast SDK (play-services-cast-framework), for builds and tests here: the
// real library is not served by any registry we can use. Only what the app calls; no devices.
package com.google.android.gms.cast.framework;

/** A provider of another kind of session than a cast session; the app adds none. */
public abstract class SessionProvider {
}
