/*
 * Lays out an accounts section as a full-width, top-aligned column: a 14dp gap, a bold 14sp header
 * read from a string resource in the subHeader color, then UserSelector. The list and both
 * callbacks pass straight through to UserSelector, so this layer keeps no state and invokes
 * neither callback itself. The preview below renders it inside StackTheme with one sample user and
 * no-op callbacks.
 */
package nl.cyrolia.stack.android.login.multiuser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.ui.theme.StackTheme

/**
 * userItemModifier reaches only UserSelector; the Column always fills the width whatever modifier
 * is given.
 */
@Composable
fun AccountView(
    userItemModifier: Modifier = Modifier,
    users: List<UserSelectorItem>,
    onUserSelected: (User) -> Unit,
    onAddNewUserClicked: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Spacer(modifier = Modifier.height(14.dp))

        Text(
            text = stringResource(id = R.string.settings_accounts),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = colorResource(id = R.color.subHeader),
            style = TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            ),
        )

        // These arguments are positional, so they bind by UserSelector's parameter order.
        UserSelector(
            userItemModifier,
            users,
            onUserSelected,
            onAddNewUserClicked
        )
    }
}

@Preview
@Composable
private fun AccountsViewPreview() {
    StackTheme {
        AccountView(
            users = listOf(
                User("1", "test.stack.storage", "Test", 1L),
            ),
            onUserSelected = { },
            onAddNewUserClicked = { }
        )
    }
}
