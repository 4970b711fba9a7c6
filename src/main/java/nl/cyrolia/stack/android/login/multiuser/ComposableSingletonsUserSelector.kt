/*
 * Holds three design-time previews, each wrapped in StackTheme: UserSelector with one sample user
 * and no-op callbacks, UserItem alone with that same sample user, and AddNewUser given an empty
 * lambda.
 */
package nl.cyrolia.stack.android.login.multiuser

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import nl.cyrolia.stack.android.ui.theme.StackTheme

@Preview
@Composable
private fun UserSelectorPreview() {
    StackTheme {
        UserSelector(
            users = listOf(
                User("1", "test.stack.storage", "Test", 1L),
            ),
            onUserSelected = { },
            onAddNewUserClicked = { }
        )
    }
}

@Preview
@Composable
private fun UserItemPreview() {
    StackTheme {
        UserItem(
            user = User("1", "test.stack.storage", "Test", 1L),
        )
    }
}

@Preview
@Composable
private fun AddNewUserPreview() {
    StackTheme {
        AddNewUser { }
    }
}
