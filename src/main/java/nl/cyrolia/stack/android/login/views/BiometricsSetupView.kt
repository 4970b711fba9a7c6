/*
 * Draws one settings row with a title and a description on the left and a checkbox on the right.
 * The checkbox colour follows the system dark-theme setting. The row keeps no state: the caller
 * passes `checked` and updates it from the callbacks.
 */
package nl.cyrolia.stack.android.login.views

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.workmanagertest.ui.theme.typography

import nl.cyrolia.stack.android.ui.theme.StackTheme
import nl.cyrolia.stack.android.ui.theme.checkBoxTint
import nl.cyrolia.stack.android.ui.theme.checkBoxTintDark

/**
 * `label` and `description` are string resource ids. A tap on the row runs `onClick`, while
 * toggling the checkbox runs `onCheckChanged` with the new value, so the caller must handle both
 * paths.
 */
@Composable
fun BiometricsRows(
    modifier: Modifier = Modifier, @StringRes label: Int, @StringRes description: Int,
    checked: Boolean, onClick: () -> Unit, onCheckChanged: (Boolean) -> Unit
) {
    // `clickable` comes after `padding`, so the tap target is the area inside the 16/8dp insets,
    // not the outer margin.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 8.dp)
            .wrapContentHeight()
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            Text(
                text = stringResource(label),
                color = MaterialTheme.colors.primary,
                style = typography.body1,
            )
            Text(
                text = stringResource(description),
                color = MaterialTheme.colors.secondary,
                style = typography.body2,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // Checked and unchecked colours are the same tint, so only the check mark shows the
            // state. The two branches differ only in which tint they use.
            if (isSystemInDarkTheme()) {
                val colors = CheckboxDefaults.colors(
                    checkedColor = checkBoxTintDark,
                    uncheckedColor = checkBoxTintDark
                )
                Checkbox(
                    checked = checked,
                    onCheckedChange = onCheckChanged,
                    modifier = Modifier.scale(0.9f),
                    colors = colors
                )
            } else {
                val colors = CheckboxDefaults.colors(
                    checkedColor = checkBoxTint,
                    uncheckedColor = checkBoxTint
                )
                Checkbox(
                    checked = checked,
                    onCheckedChange = onCheckChanged,
                    modifier = Modifier.scale(0.9f),
                    colors = colors
                )
            }
        }
    }
}

@Preview
@Composable
private fun BiometricsRowsPreview() {
    StackTheme {
    }
}
