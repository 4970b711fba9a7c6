/*
 * Persists backup state as separate keys in the preferences object returned by get(context): query
 * offset, byte counts, timestamps, last error, parent id and on/off flags. Every getter reads the
 * stored value fresh. Every setter opens its own editor, writes one key and applies it, so this
 * class caches nothing and never groups several keys into one write. Missing keys fall back to
 * fixed defaults: 0 for numbers, false for flags and null for strings.
 */
package nl.cyrolia.stack.android.util.preferences

import android.content.Context
import nl.cyrolia.stack.android.workmanager.workers.status.ErrorKind

class BackupPreferences(private val context: Context) : AbstractPreferences() {

    /**
     * The string values are the names saved on the device, so renaming one leaves values saved
     * under the old name unread. Some constant names differ from their stored strings:
     * KEY_TIMESTAMP_BACKUP_ENABLED is saved as backup_query_timestamp and backs backupTimestamp.
     */
    companion object {
        private const val KEY_QUERY_BACKUP_OFFSET = "backup_offset"
        private const val KEY_TIMESTAMP_BACKUP_ENABLED = "backup_query_timestamp"
        private const val KEY_TIMESTAMP_LAST_BACKUP_ENABLED =
            "last_backup_query_timestamp"
        private const val KEY_LATEST_ERROR_CODE = "latestErrorCode"
        private const val KEY_LATEST_ERROR_MESSAGE = "latestErrorMessage"
        private const val KEY_BACKUP_PARENT_ID = "backupParentId"
        private const val KEY_USE_WIFI_FOR_BACKUP = "useWifiForBackup"
        private const val KEY_ERROR_KIND = "errorKind"
        private const val KEY_BYTES_LEFT = "bytesToGo"
        private const val KEY_APPROX_SIZE = "ApproxSizePerImage"
        private const val KEY_OFFSET_DIFF = "offsetDiff"
        private const val KEY_BACKUP_COMPLETE = "backupComplete"
        private const val KEY_BACKUP_ENABLED = "backupEnabled"
        private const val USAGE_ACCESS_SEEN = "usageAccessSeen"

        /**
         * Sits in the companion so it can be called with any Context and no instance. It writes
         * the same key that getUsageAccessRequestSeen reads.
         */
        fun setUsageAccessRequestSeen(context: Context, usageAccessRequestSeen: Boolean) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putBoolean(USAGE_ACCESS_SEEN, usageAccessRequestSeen)
            editor.apply()
        }
    }

    fun saveQueryBackupOffset(queryBackupOffset: Int) {
        val preferences = get(context)
        val editor = preferences.edit()
        editor.putInt(KEY_QUERY_BACKUP_OFFSET, queryBackupOffset)
        editor.apply()
    }

    /**
     * Reads the current offset and saves it plus one: a stored 4 becomes 5, and an absent key,
     * read as 0, becomes 1.
     */
    fun incrementBackupOffset() {
        this.saveQueryBackupOffset(this.queryBackupOffset + 1)
    }

    /**
     * Defaults to 0 when no offset has been saved yet.
     */
    val queryBackupOffset: Int
        get() {
            val preferences = get(context)
            return preferences.getInt(KEY_QUERY_BACKUP_OFFSET, 0)
        }

    /**
     * Null until a code is saved. Setting null clears the key, so the getter returns null again.
     */
    var latestErrorCode: String?
        get() {
            val preferences = get(context)
            return preferences.getString(KEY_LATEST_ERROR_CODE, null)
        }
        set(value) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putString(KEY_LATEST_ERROR_CODE, value)
            editor.apply()
        }

    /**
     * Same storage rules as latestErrorCode, under its own key.
     */
    var latestErrorMessage: String?
        get() {
            val preferences = get(context)
            return preferences.getString(KEY_LATEST_ERROR_MESSAGE, null)
        }
        set(value) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putString(KEY_LATEST_ERROR_MESSAGE, value)
            editor.apply()
        }

    /**
     * setBackupComplete and resetBackupComplete write true and false to the single key that
     * isBackupComplete reads.
     */
    fun setBackupComplete() {
        val preferences = get(context)
        val editor = preferences.edit()
        editor.putBoolean(KEY_BACKUP_COMPLETE, true)
        editor.apply()
    }

    fun resetBackupComplete() {
        val preferences = get(context)
        val editor = preferences.edit()
        editor.putBoolean(KEY_BACKUP_COMPLETE, false)
        editor.apply()
    }

    /**
     * Read-only here. It stays null until setBackupParentId stores a value, and that setter
     * accepts only non-null ids.
     */
    val backupParentId: String?
        get() {
            val preferences = get(context)
            return preferences.getString(KEY_BACKUP_PARENT_ID, null)
        }

    fun setBackupParentId(backupParentId: String) {
        val preferences = get(context)
        val editor = preferences.edit()
        editor.putString(KEY_BACKUP_PARENT_ID, backupParentId)
        editor.apply()
    }

    /**
     * The JvmName makes Java callers see the getter as useWifiForBackup() instead of
     * getUseWifiForBackup(); the setter keeps its default name.
     */
    @get:JvmName("useWifiForBackup")
    var useWifiForBackup: Boolean
        get() {
            val preferences = get(context)
            return preferences.getBoolean(KEY_USE_WIFI_FOR_BACKUP, false)
        }
        set(value) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putBoolean(KEY_USE_WIFI_FOR_BACKUP, value)
            editor.apply()
        }

    /**
     * Saved as the kind's code string. When nothing is saved, null is handed to
     * ErrorKind.fromCode, so the result for that case is decided there.
     */
    var errorKind: ErrorKind
        get() {
            val preferences = get(context)
            return ErrorKind.fromCode(preferences.getString(KEY_ERROR_KIND, null))
        }
        set(kind) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putString(KEY_ERROR_KIND, kind.code)
            editor.apply()
        }

    var isBackupEnabled: Boolean
        get() {
            val preferences = get(context)
            return preferences.getBoolean(KEY_BACKUP_ENABLED, false)
        }
        set(value) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putBoolean(KEY_BACKUP_ENABLED, value)
            editor.apply()
        }

    /**
     * Reads 0 until a timestamp has been saved.
     */
    var backupTimestamp: Long
        get() {
            val preferences = get(context)
            return preferences.getLong(KEY_TIMESTAMP_BACKUP_ENABLED, 0L)
        }
        set(timestamp: Long) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putLong(KEY_TIMESTAMP_BACKUP_ENABLED, timestamp)
            editor.apply()
        }

    /**
     * Uses a separate key from backupTimestamp and also reads 0 until set.
     */
    var lastBackupTimestamp: Long
        get() {
            val preferences = get(context)
            return preferences.getLong(KEY_TIMESTAMP_LAST_BACKUP_ENABLED, 0L)
        }
        set(value) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putLong(KEY_TIMESTAMP_LAST_BACKUP_ENABLED, value)
            editor.apply()
        }

    /**
     * Both byte counts read as 0 before any value is written.
     */
    var bytesToGo: Long
        get() {
            val preferences = get(context)
            return preferences.getLong(KEY_BYTES_LEFT, 0)
        }
        set(value) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putLong(KEY_BYTES_LEFT, value)
            editor.apply()
        }

    var approxSizePerImage: Long
        get() {
            val preferences = get(context)
            return preferences.getLong(KEY_APPROX_SIZE, 0)
        }
        set(value) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putLong(KEY_APPROX_SIZE, value)
            editor.apply()
        }

    val isBackupComplete: Boolean
        get() {
            val preferences = get(context)
            return preferences.getBoolean(KEY_BACKUP_COMPLETE, false)
        }

    /**
     * Backed by the offsetDiff key, whatever the property name suggests.
     */
    var oldOffset: Int
        get() {
            val preferences = get(context)
            return preferences.getInt(KEY_OFFSET_DIFF, 0)
        }
        set(value) {
            val preferences = get(context)
            val editor = preferences.edit()
            editor.putInt(KEY_OFFSET_DIFF, value)
            editor.apply()
        }

    /**
     * Instance-side reader for the flag that the companion's setUsageAccessRequestSeen writes. It
     * returns false until that call has stored true.
     */
    fun getUsageAccessRequestSeen(): Boolean {
        val preferences = get(context)
        return preferences.getBoolean(USAGE_ACCESS_SEEN, false)
    }
}
