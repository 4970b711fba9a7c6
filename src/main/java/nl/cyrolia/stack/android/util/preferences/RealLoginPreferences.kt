/*
 * Adapts the static LoginPreferences calls to the ILoginPreferences interface and holds only a
 * Context, which only the web address lookup uses.
 */
package nl.cyrolia.stack.android.util.preferences

import android.content.Context
import nl.cyrolia.stack.android.common.extensions.getValueOrNull

/**
 * A production implementation of ILoginPreferences.
 * Delegates to the static LoginPreferences methods.
 */
class RealLoginPreferences(private val context: Context) : ILoginPreferences {
    override fun getStackWebAddress(): String? {
        // Both string reads turn the LoginPreferences result into a nullable String through
        // getValueOrNull.
        return LoginPreferences.getStackWebadres(context).getValueOrNull()
    }

    override fun getUserName(): String? {
        return LoginPreferences.getUsername().getValueOrNull()
    }

    override fun isDeviceCredentialsEnabled(): Boolean {
        return LoginPreferences.getDeviceCredentialsEnabled()
    }

    /**
     * Setters write straight through, and this class keeps no state of its own.
     */
    override fun setDeviceCredentialsEnabled(enabled: Boolean) {
        LoginPreferences.setDeviceCredentialsEnabled(enabled)
    }

    override fun isBiometricEnabled(): Boolean {
        return LoginPreferences.getBiometricsEnabled()
    }

    override fun setBiometricEnabled(enabled: Boolean) {
        LoginPreferences.setBiometricsEnabled(enabled)
    }
}
