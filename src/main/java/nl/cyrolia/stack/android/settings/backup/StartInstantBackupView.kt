/*
 * Builds the Compose pieces of a backup settings screen: a full-width button that starts a backup,
 * a status panel with an action button, a progress bar, status text and an optional error, and a
 * row pairing a labelled description with a checkbox. None of these functions keep state of their
 * own. Each draws only from its parameters and the current MaterialTheme, and reports taps through
 * the callbacks it is given, so the caller owns the data and must recompose with new values for
 * anything to change.
 */
package nl.cyrolia.stack.android.settings.backup

import androidx.annotation.StringRes
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.workmanagertest.ui.theme.typography
import nl.cyrolia.stack.android.settings.viewmodel.BackupStatusViewState
import nl.cyrolia.stack.android.settings.viewmodel.ButtonState
import nl.cyrolia.stack.android.ui.theme.StackTheme

@Composable
fun StartInstantBackupView(onBackupClicked: () -> Unit, buttonText: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Button(
            onClick = onBackupClicked,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.colors.primaryVariant
            )
        ) {
            Text(text = buttonText, color = Color.White)
        }
    }
}

/**
 * The button is not fixed to one action. It hands back whatever state.buttonState.action holds,
 * and shows the label resource paired with it, so the caller decides what a tap means.
 */
@Composable
fun BackupStatusView(state: BackupStatusViewState, onCancelBackupClicked: (ButtonState.Action) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // The lambda captures this composition's state, so a tap reports the action from the most
        // recently drawn state.
        Button(onClick = { onCancelBackupClicked(state.buttonState.action) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp, 0.dp, 0.dp, 16.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.colors.primaryVariant
            )) {
            Text(text = stringResource(id = state.buttonState.label), color = Color.White)
        }

        // This is the determinate Material indicator, so progress is read as a fraction from 0f to
        // 1f; for example, 0.25f fills a quarter of the width.
        LinearProgressIndicator(progress = state.progress,
            modifier = Modifier
                .height(16.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colors.primaryVariant
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = state.statusLabel,
            color = MaterialTheme.colors.primary)
        // The error line is added only when errorLabel is non-null, so the panel is one line
        // shorter without an error.
        state.errorLabel?.let {
            Text(text = it,
                color = MaterialTheme.colors.error)
        }
    }
}

@Composable
fun BackupStatusViewPreview() {
    StackTheme {
    }
}

@Composable
fun InstantBackupButtonViewPreview() {
    StackTheme {
    }
}

/**
 * This is a controlled checkbox: the box shows only the checked value it is given. onCheckChanged
 * receives the requested new value, and the box won't change until the caller recomposes with it.
 */
@Composable
internal fun ConfigurationRow(
    modifier: Modifier = Modifier,
    @StringRes label: Int,
    @StringRes description: Int,
    checked: Boolean,
    onCheckChanged: (Boolean) -> Unit
) {
    // SpaceBetween keeps the text column at the start and pushes the checkbox column to the end of
    // the row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 8.dp)
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = label),
                style = typography.body1,
                color = MaterialTheme.colors.primary
            )
            Text(
                text = stringResource(id = description),
                style = typography.body2,
                color = MaterialTheme.colors.secondary
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            // This follows the system dark-mode setting, not a flag from StackTheme. The checked
            // color is primary in dark mode and primaryVariant in light mode, and the two branches
            // are otherwise identical.
            if (isSystemInDarkTheme()) {
                Checkbox(
                    checked = checked,
                    onCheckedChange = onCheckChanged,
                    colors = CheckboxDefaults.colors(
                        checkedColor = MaterialTheme.colors.primary
                    )
                )
            } else {
                Checkbox(
                    checked = checked,
                    onCheckedChange = onCheckChanged,
                    colors = CheckboxDefaults.colors(
                        checkedColor = MaterialTheme.colors.primaryVariant
                    )
                )
            }
        }

    }
}

@Preview(showBackground = true)
@Composable
private fun ConfigurationRowPreview() {
    StackTheme {
    }
}
