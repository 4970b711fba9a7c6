/*
 * Stores two flags in the STACK preferences file: whether analytics is enabled and whether privacy
 * onboarding is done. Each is false until set, and each is written synchronously with commit.
 */
package nl.cyrolia.stack.android.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPreferences extends AbstractPreferences {

    private static final String TAG = PrivacyPreferences.class.getSimpleName();
    public static final String ANALYTICS_ENABLED = "analytics_enabled";
    public static final String PRIVACY_ONBOARD_DONE = "privacy_onboard_done";

    public static boolean isAnalyticsEnabled(final Context context) {
        // Defaults to false, so analytics reads as off until setAnalyticsEnabled stores true.
        return get().getBoolean(ANALYTICS_ENABLED, false);
    }

    public static void setAnalyticsEnabled(final Context context, final boolean enabled) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(ANALYTICS_ENABLED, enabled);
        editor.commit();
    }

    public static boolean isPrivacyOnboardDone(final Context context) {
        return get().getBoolean(PRIVACY_ONBOARD_DONE, false);
    }

    /**
     * Writes PRIVACY_ONBOARD_DONE, a different key from the same-named OnboardPreferences method.
     */
    public static void setPrivacyOnboardDone(final Context context, final boolean onboarDone) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(PRIVACY_ONBOARD_DONE, onboarDone);
        editor.commit();
    }
}
