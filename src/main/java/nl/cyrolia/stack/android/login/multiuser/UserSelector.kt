/*
 * Renders a collapsible account picker. The selected user shows as one row with a chevron, and
 * tapping it toggles a dropdown listing every entry of users in order, each as a user row or an
 * add row. Selection and open/closed state live in UserSelector, while UserItem and AddNewUser
 * only draw rows and forward clicks. The outer column's measured size is fed back into the
 * dropdown so its rows match the collapsed row's width. The preview functions render each piece
 * with sample data in a 200 dp wide frame.
 */
package nl.cyrolia.stack.android.login.multiuser

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.ui.theme.StackTheme

/**
 * Shows a [DropdownMenu] for selecting a [User] from a list.
 */
@Composable
fun UserSelector(
    modifier: Modifier = Modifier,
    users: List<UserSelectorItem>,
    onUserSelected: (User) -> Unit,
    onAddNewUserClicked: () -> Unit
) {
    // Open/closed state of the dropdown. Tapping the collapsed row flips it, and dismissal or
    // picking a user clears it.
    var expanded by remember {
        mutableStateOf(false)
    }
    var selectedIndex by remember(users) {
        // Starts on the first logged-in User, or index 0 when none is. In the preview list, "Arya
        // Stark" is at index 2 and is shown first. Keyed on users, so this runs again whenever the
        // list changes.
        mutableStateOf(users.indexOfFirst { it is User && it.isLoggedIn }.takeIf { it != -1 } ?: 0)
    }
    // Measured size of the outer column in pixels. It is Size.Zero until the first layout pass and
    // is converted to dp below to set the width of the dropdown rows.
    var rowSize by remember {
        mutableStateOf(Size.Zero)
    }
    // The caller's modifier is not applied here but to the collapsed UserItem below.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { rowSize = it.size.toSize() }
    ) {
        // Keeps users[selectedIndex] from throwing on an empty list; with no users, only the
        // closed dropdown is composed.
        if (users.isNotEmpty()) {
            when (val item = users[selectedIndex]) {
                // When the selected entry is the add item, nothing is drawn in the collapsed slot.
                AddNewUser -> {}
                is User -> {
                    UserItem(
                        modifier = modifier,
                        user = item,
                        includeSeparator = false,
                        showChevron = true,
                        onClick = {
                            expanded = !expanded
                        }
                    )
                }
            }
        }

        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.background(colorResource(id = R.color.panel_bg),
                                           RoundedCornerShape(4.dp))
        ) {
            // The index travels with each item so a click can store that position back into
            // selectedIndex.
            users.forEachIndexed { index, item ->
                when (item) {
                    AddNewUser -> {
                        // Only forwards the click: the menu stays open and the selection is
                        // unchanged.
                        AddNewUser(onAddNewUserClicked)
                    }
                    is User -> {
                        // The measured width applies inside the 16 dp horizontal padding. For
                        // example, a 200 dp column gives a 200 dp content area with 16 dp added on
                        // each side.
                        UserItem(
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .width(with(LocalDensity.current) { rowSize.width.toDp() }),
                            user = item,
                            includeSeparator = true,
                            showChevron = false,
                            onClick = {
                                if (!item.isLoggedIn) {
                                    // Storing the index first makes the collapsed row show the new
                                    // user on the next recomposition; the menu then closes and the
                                    // caller is notified last.
                                    selectedIndex = index
                                    expanded = false
                                    onUserSelected(item)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Centred add row: equal-weight spacers on both sides push the circular icon and label to the
 * middle of the available width.
 */
@Composable
internal fun AddNewUser(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .padding(vertical = 16.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true),
                onClick = onClick
            )
    ) {
        Spacer(modifier = Modifier.weight(1f))
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(colorResource(id = R.color.colorPrimary), RoundedCornerShape(14.dp))
        ) {
            Image(painter = painterResource(id = R.drawable.ic_add_white_24dp), contentDescription = null,
            modifier = Modifier.align(Alignment.Center))
        }
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.multi_user_add_new),
            modifier = Modifier.align(Alignment.CenterVertically),
            color = colorResource(id = R.color.bodyTextColor),
            style = TextStyle(
                fontSize = 14.sp
            )
        )
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * One 50 dp tall clickable row showing the user's display name. includeSeparator adds a bottom
 * divider, and showChevron adds the down arrow used in the collapsed state.
 */
@Composable
fun UserItem(
    modifier: Modifier = Modifier,
    user: User,
    includeSeparator: Boolean = false,
    showChevron: Boolean = false,
    onClick: () -> Unit = {}
) {
    Box(
        modifier = modifier
            .height(50.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true),
                onClick = onClick
            )
    ) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.CenterStart)) {
            Text(
                text = user.displayName,
                modifier = Modifier.weight(1f),
                color = colorResource(id = R.color.bodyTextColor),
                style = TextStyle(
                    fontSize = 16.sp
                )
            )

            if (showChevron) {
                Image(
                    painter = painterResource(id = R.drawable.arrow_down),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.CenterVertically)
                )
            }
        }

        if (includeSeparator) {
            // Drawn inside the same Box, so the 1 dp line overlays the bottom edge of the 50 dp
            // row instead of adding height.
            Divider(
                modifier = Modifier.align(Alignment.BottomCenter),
                color = colorResource(id = R.color.divider_color),
                thickness = 1.dp
            )
        }
    }
}

/**
 * The list starts with the add entry, so it appears at the top of the opened menu.
 */
@Preview(widthDp = 200)
@Composable
private fun UserSelectorPreview() {
    StackTheme {
        Surface {
            UserSelector(
                modifier = Modifier,
                users = listOf(
                    AddNewUser,
                    User("1", "test.stack.storage", "Jon Snow", 1L),
                    User("2", "test.stack.storage", "Arya Stark", 1L, isLoggedIn = true),
                    User("3", "test.stack.storage", "Daenerys Targaryen", 1L)
                ),
                onUserSelected = {},
                onAddNewUserClicked = {}
            )
        }
    }
}

@Preview(widthDp = 200)
@Composable
private fun UserItemPreview() {
    // Uses the defaults: no separator, no chevron and a click that does nothing.
    StackTheme {
        Surface {
            UserItem(
                modifier = Modifier,
                user = User("1", "test.stack.storage", "Jon Snow", 1L)
            )

        }
    }
}

@Preview(widthDp = 200)
@Composable
private fun AddNewUserPreview() {
    StackTheme {
        Surface {
            // The empty lambda means the preview row does nothing when tapped.
            AddNewUser {  }
        }
    }
}
