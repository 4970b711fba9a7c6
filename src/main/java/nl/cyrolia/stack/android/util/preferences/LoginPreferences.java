/*
 * Keeps login-related values in the STACK preferences file: the files node id, a JSON-encoded CSRF
 * token, the username, the device token, the server address, and the biometrics and
 * device-credential flags. Getters wrap values that may be missing in Optional. The files node id
 * moves from an older long form to a string on its first read. The server address has TLD_COM
 * rewritten to TLD_STORAGE each time it is read. Two instance methods delegate to static getters,
 * so these values can also be read through an object.
 */
package nl.cyrolia.stack.android.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import nl.cyrolia.stack.android.backend.GsonFactory;
import nl.cyrolia.stack.android.common.guava.Optional;

import timber.log.Timber;

public class LoginPreferences extends AbstractPreferences {


    private static final String FILES_NODE_ID = "filesNodeId";
    private static final String CSRF_TOKEN = "csrfToken";
    private static final String USERNAME = "username";
    private static final String DEVICE_TOKEN = "deviceToken";
    private static final String STACK_WEBADRES = "stack_webadres";
    private static final String TLD_COM = "legacy-host.example";
    private static final String TLD_STORAGE = "current-host.example";
    private static final String BIOMETRICS = "stack.biometrics";
    private static final String DEVICE_CREDENTIALS = "stack.device_credentials";

    /**
     * Stores the id as a long; getFilesNodeIdAsString converts such a value to a string the next
     * time it is read.
     */
    @Deprecated
    public static void setFilesNodeId(final long filesNodeId) {
        get().edit().putLong(FILES_NODE_ID, filesNodeId).apply();
    }

    public static Optional<String> getFilesNodeIdAsString() {
        return ConversionUtils.getStringOrConvertFromLong(get(), FILES_NODE_ID);
    }

    public static void setFilesNodeIdAsString(final String filesNodeId) {
        get().edit().putString(FILES_NODE_ID, filesNodeId).apply();
    }

    public static void setCsrfToken(final Context context, final CSRFToken csrfToken) {
        // The whole token is stored as one JSON string and written synchronously with commit.
        final String csrfTokenJson = GsonFactory.getInstance().getGson().toJson(csrfToken);
        get(context).edit().putString(CSRF_TOKEN, csrfTokenJson).commit();
    }

    public static Optional<CSRFToken> getCsrfToken(final Context context, final long currentTimeInMillis) {
        final String csrfTokenJson = get(context).getString(CSRF_TOKEN, "");
        // An empty or missing value yields absent without any parsing.
        if (!csrfTokenJson.isEmpty()) {
            final CSRFToken token = GsonFactory.getInstance().getGson().fromJson(csrfTokenJson,
                CSRFToken.class);
            // The caller supplies the current time. An expired token is reported as absent but
            // stays in storage.
            if (token.isNotExpired(currentTimeInMillis)) {
                return Optional.of(token);
            }
        }
        return Optional.absent();
    }

    public static void setUsername(final String username) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(USERNAME, username);
        editor.commit();
    }

    public static Optional<String> getUsername() {
        // A missing username gives absent.
        return Optional.fromNullable(get().getString(USERNAME, null));
    }

    public static void setStackWebadres(final String stackWebadres) {
        // The new address is logged at info level on every change.
        Timber.i("Set stackwebaddress to: %s", stackWebadres);
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(STACK_WEBADRES, stackWebadres);
        editor.commit();
    }

    public static Optional<String> getStackWebadres(final Context context) {
        String adres = get(context).getString(STACK_WEBADRES, null);
        if (adres != null) {
            // On every read, each occurrence of TLD_COM in the stored address is replaced with
            // TLD_STORAGE; the stored value itself stays as it was.
            adres = adres.replace(TLD_COM, TLD_STORAGE);
        }
        return Optional.fromNullable(adres);
    }

    /**
     * Instance delegate to the static getter, giving the same result.
     */
    public Optional<String> retrieveStackWebadres(final Context context) {
        return LoginPreferences.getStackWebadres(context);
    }

    public static Boolean getBiometricsEnabled() {
        // Defaults to false; the primitive is boxed to Boolean on return.
        return get().getBoolean(BIOMETRICS, false);
    }

    public static void setBiometricsEnabled(final boolean biometricsEnabled) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(BIOMETRICS, biometricsEnabled);
        editor.commit();
    }

    public static Boolean getDeviceCredentialsEnabled() {
        return get().getBoolean(DEVICE_CREDENTIALS, false);
    }

    public static void setDeviceCredentialsEnabled(final boolean deviceCredentialsEnabled) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putBoolean(DEVICE_CREDENTIALS, deviceCredentialsEnabled);
        editor.commit();
    }

    public static void setDeviceToken(final String deviceToken) {
        final SharedPreferences.Editor editor = get().edit();
        editor.putString(DEVICE_TOKEN, deviceToken);
        editor.commit();
    }

    public static Optional<String> getDeviceToken() {
        return Optional.fromNullable(get().getString(DEVICE_TOKEN, null));
    }

    public Optional<String> retrieveDeviceToken() {
        return LoginPreferences.getDeviceToken();
    }

    /**
     * Removes the key, so getDeviceToken returns absent afterwards.
     */
    public static void removeDeviceToken() {
        final SharedPreferences.Editor editor = get().edit();
        editor.remove(DEVICE_TOKEN);
        editor.commit();
    }
}
