/*
 * Settings state whose only field is the biometrics view state.
 */
package nl.cyrolia.stack.android.settings.viewmodel

data class SettingsViewState(
    val biometrics: BiometricsViewState
)
