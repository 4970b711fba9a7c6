package nl.cyrolia.stack.android.login.views

import androidx.compose.runtime.Composable
import nl.cyrolia.stack.R

/**
 * Static sample of the biometrics setup row; both click handlers do nothing.
 */
@Suppress("ktlint:standard:function-naming")
internal val lambda_1: @Composable () -> Unit =
    {
        BiometricsRows(
            titleStringId = R.string.biometrics_setup_label,
            subtitleStringId = R.string.biometrics_setup_description,
            clickable = true,
            onClick = {},
            onActionButtonClick = {},
        )
    }
