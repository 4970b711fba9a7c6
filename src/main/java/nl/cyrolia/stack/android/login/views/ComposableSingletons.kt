/*
 * Holds a composable lambda that draws BiometricsRows with the biometrics setup label and
 * description, shown checked, with click and check-change handlers that do nothing.
 */
package nl.cyrolia.stack.android.login.views

import androidx.compose.runtime.Composable
import nl.cyrolia.stack.R

@Suppress("ktlint:standard:function-naming")
internal val lambda_1: @Composable () -> Unit =
    {
        BiometricsRows(
            label = R.string.biometrics_setup_label,
            description = R.string.biometrics_setup_description,
            checked = true,
            onClick = {},
            onCheckChanged = {},
        )
    }
