/*
 * Contract for reading the web address and user name and for setting and reading the biometric and
 * device-credential enabled flags.
 */
package nl.cyrolia.stack.android.util.preferences

interface ILoginPreferences {
    fun getStackWebAddress(): String?

    fun getUserName(): String?

    fun setBiometricEnabled(enabled: Boolean)

    fun isBiometricEnabled(): Boolean

    fun setDeviceCredentialsEnabled(enabled: Boolean)

    fun isDeviceCredentialsEnabled(): Boolean
}
