/*
 * Answers the repository's queries by calling BiometricManager.canAuthenticate for an
 * authenticator and classifying the returned status code.
 */
package nl.cyrolia.stack.android.settings.viewmodel

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators
import nl.cyrolia.stack.android.settings.biometrics.BiometricType

class RealBiometricsRepository(
    private val biometricManager: BiometricManager
) : BiometricsRepository {

    /**
     * Codes meaning the hardware or OS cannot do this kind of authentication at all. Any other
     * failure, such as nothing enrolled, still counts as supported.
     */
    private val biometricsNotSupportedErrorCodes = setOf(
        BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED,
        BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
        BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
        BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED
    )

    override fun isBiometricsStrongSupported(): Boolean {
        val canAuthenticate = biometricManager.canAuthenticate(Authenticators.BIOMETRIC_STRONG)
        return !biometricsNotSupportedErrorCodes.contains(canAuthenticate)
    }

    override fun isBiometricsDeviceSupported(): Boolean {
        val canAuthenticate = biometricManager.canAuthenticate(Authenticators.DEVICE_CREDENTIAL)

        return !biometricsNotSupportedErrorCodes.contains(canAuthenticate)
    }

    /**
     * This check is stricter than the support checks: only BIOMETRIC_SUCCESS counts. A supported
     * device with nothing enrolled for this authenticator returns false here.
     */
    override fun biometricsEnrolled(type: BiometricType): Boolean =
        biometricManager.canAuthenticate(type.authenticator) == BiometricManager.BIOMETRIC_SUCCESS
}
