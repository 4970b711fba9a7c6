/*
 * Stores a user for a stack address and username only once, fetching the repository from the
 * service locator on each call.
 */
package nl.cyrolia.stack.android.login.multiuser

import android.content.Context
import nl.cyrolia.stack.android.servicelocator.ServiceLocator
import nl.cyrolia.stack.android.util.database.UserRepository

class InsertUserUseCase(
    private val context: Context,
    private val serviceLocator: ServiceLocator
) {

    fun execute(stackAddress: String, username: String) {
        val repository: UserRepository = serviceLocator.getUserRepository(context)

        val user = repository.newUser(stackAddress.lowercase(), username.lowercase())
        // Both values are lowercased, so "Bob" and "bob" count as the same user and the second
        // insert is skipped.
        if (repository.getUser(stackAddress.lowercase(), username.lowercase()) == null) {
            repository.addUser(user)
        }
    }
}
