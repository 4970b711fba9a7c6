/*
 * Reads a preference as a string and migrates values stored earlier as a long, rewriting them as
 * their decimal string so later reads take the plain path.
 */
package nl.cyrolia.stack.android.util.preferences;

import android.content.SharedPreferences;

import nl.cyrolia.stack.android.common.guava.Optional;

public class ConversionUtils {
    public static Optional<String> getStringOrConvertFromLong(final SharedPreferences preferences, final String key) {
        if (preferences.contains(key)) {
            String value;
            try {
                value = preferences.getString(key, "");
            } catch (final ClassCastException e) {
                value = String.valueOf(preferences.getLong(key, 0));
                preferences.edit().remove(key).commit();
                preferences.edit().putString(key, value).commit();
            }
            return Optional.of(value);
        }
        return Optional.absent();
    }
}
