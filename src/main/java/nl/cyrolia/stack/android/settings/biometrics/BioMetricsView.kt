/*
 * Shows a themed column of up to two settings toggle rows, one for device credentials and one for
 * strong biometrics, each spaced 16dp apart. The rows hold no state of their own: tapping a row or
 * changing its check calls the same callback, and the caller must pass the new state back through
 * the enabled flags.
 */
package nl.cyrolia.stack.android.settings.biometrics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.login.views.BiometricsRows
import nl.cyrolia.stack.android.ui.theme.StackTheme

@Composable
fun BiometricsView(
    biometricsDeviceClicked: () -> Unit,
    biometricsStrongClicked: () -> Unit,
    deviceCredentialsEnabled: Boolean,
    biometricsStrongEnabled: Boolean,
    biometricsStrongSupported: Boolean,
    biometricsDeviceSupported: Boolean,
    modifier: Modifier = Modifier,
) {
    StackTheme {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each row appears only when its supported flag is true, so with both flags false the
            // column is empty.
            if (biometricsDeviceSupported) {
                BiometricsRows(
                    label = R.string.credential_setup_label,
                    description = R.string.credential_setup_description,
                    checked = deviceCredentialsEnabled,
                    onClick = biometricsDeviceClicked,
                    onCheckChanged = { biometricsDeviceClicked() },
                )
            }

            // Same pattern as the device row, driven by the strong biometrics flags and callback.
            if (biometricsStrongSupported) {
                BiometricsRows(
                    label = R.string.biometrics_setup_label,
                    description = R.string.biometrics_setup_description,
                    checked = biometricsStrongEnabled,
                    onClick = biometricsStrongClicked,
                    onCheckChanged = { biometricsStrongClicked() },
                )
            }
        }
    }
}

@Composable
private fun BioMetricsViewPreview() {
    // Shows both rows checked, with callbacks that do nothing.
    BiometricsView(
        biometricsDeviceClicked = {},
        biometricsStrongClicked = {},
        deviceCredentialsEnabled = true,
        biometricsStrongEnabled = true,
        biometricsStrongSupported = true,
        biometricsDeviceSupported = true,
    )
}
