/*
 * Hosts the UserSelector composable inside an ordinary Android view. Callers push a user list
 * through update, the composable observes it and redraws, and taps on a user are forwarded to the
 * onUserSelected callback.
 */
package nl.cyrolia.stack.android.login.multiuser

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData

/*
 * View implementations MUST have Context as first parameter and have parameter attr nullable.
 */
class UserSelectorViewWrapper(
    context: Context,
    attr: AttributeSet? = null
): AbstractComposeView(context, attr) {

    /**
     * Starts with no value, so Content draws nothing until update is first called.
     */
    private val usersData: MutableLiveData<List<User>> = MutableLiveData()

    /**
     * The host can replace this at any time, because Content reads it only when a user is tapped.
     */
    var onUserSelected: (user: User) -> Unit = {}

    @Composable
    override fun Content() {
        val entriesState = usersData.observeAsState()
        entriesState.value?.let { users ->
            UserSelector(
                modifier = Modifier
                    .padding(horizontal = 6.dp),
                users = users,
                onUserSelected = { userSelected ->
                    onUserSelected(userSelected)
                },
                onAddNewUserClicked = {}
            )
        }
    }

    /*
     * @param users list of users to show.
     */
    fun update(users: List<User>) = usersData.setValue(users)
}
