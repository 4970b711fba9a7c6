/*
 * Reads and writes the save-scans-locally flag in the settings object returned by get(). The flag
 * reads as false when it has never been set, and the setter stores it through edit and commit.
 */
package nl.cyrolia.stack.android.documentscanner

import android.content.Context
import nl.cyrolia.stack.android.util.preferences.AbstractPreferences

object ScannerPreferences : AbstractPreferences() {
    const val SAVE_SCANS_LOCALLY = "save_scans_locally"
    const val SAVE_SCANS_IMAGE = "save_scans_image"

    fun getSaveScansLocally(context: Context): Boolean {
        val settings = get()
        return settings.getBoolean(SAVE_SCANS_LOCALLY, false)
    }

    fun setSaveScansLocally(
        context: Context,
        enabled: Boolean
    ) {
        val settings = get()
        settings.edit().putBoolean(SAVE_SCANS_LOCALLY, enabled).commit()
    }
}
