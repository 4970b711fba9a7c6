package nl.cyrolia.stack.android.login.multiuser

data class User(
    val id: String,
    val stackAddress: String,
    val username: String,
    val created: Long,
    val isLoggedIn: Boolean = false,
): UserSelectorItem() {

    // Label shown for this user, e.g. "name @ host"
    val displayName = "$username @ ${stackAddress.replace("https://", "")}"
}
