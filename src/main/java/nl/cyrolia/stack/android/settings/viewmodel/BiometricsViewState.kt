/*
 * Enabled and supported flags for both biometric kinds, plus an optional error key and message,
 * both null by default.
 */
package nl.cyrolia.stack.android.settings.viewmodel

data class BiometricsViewState(
    val biometricsDeviceEnabled: Boolean,
    val biometricsStrongEnabled: Boolean,
    val biometricsStrongSupported: Boolean,
    val biometricsDeviceSupported: Boolean,
    val errorRandomKey: Int? = null,
    val errorMessage: String? = null
)
