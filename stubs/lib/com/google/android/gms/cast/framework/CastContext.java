// Stand-in for the Google Cast SDK (play-services-cast-framework), for builds and tests here: the
// real library is not served by any registry we can use. Only what the app calls; no devices.
// The options provider the manifest names is read and asked for its options, as the app expects;
// there are no devices, so the state is NO_DEVICES_AVAILABLE until a session is started through
// the SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The shared entry to the cast framework. */
public class CastContext {

    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private Context application;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    /** One per application (a process has one; each test run of the app starts a new one). */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sharedInstance == null || sharedInstance.application != applicationContext) {
            sharedInstance = new CastContext(readOptions(applicationContext));
            sharedInstance.application = applicationContext;
        }
        return sharedInstance;
    }

    public int getCastState() {
        return castState;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (!castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int newState) {
        if (newState == castState) {
            return;
        }
        castState = newState;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(newState);
        }
    }

    /** The options of the provider the manifest names, or null when it names none. */
    private static CastOptions readOptions(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String className = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
        if (className == null) {
            return null;
        }
        try {
            OptionsProvider provider = (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot use the cast options provider " + className, e);
        }
    }
}
