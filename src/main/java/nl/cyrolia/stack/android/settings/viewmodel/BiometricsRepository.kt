package nl.cyrolia.stack.android.settings.viewmodel

import nl.cyrolia.stack.android.settings.biometrics.BiometricType

/**
 * A type can be supported yet not enrolled, when no matching credential has been set up.
 */
interface BiometricsRepository {
    /**
     * Whether biometrics strong is supported by this device.
     */
    fun isBiometricsStrongSupported(): Boolean

    /**
     * Whether biometrics device is supported by this device.
     */
    fun isBiometricsDeviceSupported(): Boolean

    /**
     * Whether biometrics are enrolled for this device, for specified authenticator.
     */
    fun biometricsEnrolled(type: BiometricType): Boolean
}
