package nl.cyrolia.stack.android.util.preferences

import android.content.Context

/**
 * Flags stored under a key the caller names. An unset flag reads as false.
 */
object GenericPreferences : AbstractPreferences() {

    fun getBoolean(context: Context, key: String): Boolean {
        return get(context).getBoolean(key, false)
    }

    fun setBoolean(context: Context, key: String, value: Boolean) {
        get(context).edit().putBoolean(key, value).apply()
    }

    fun remove(context: Context, key: String) {
        get(context).edit().remove(key).apply()
    }
}
