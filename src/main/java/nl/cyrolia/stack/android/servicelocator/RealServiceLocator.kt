/*
 * Lazily creates one UserRepository on the first getUserRepository call and returns that same
 * instance afterwards, ignoring the contexts passed later.
 */
package nl.cyrolia.stack.android.servicelocator

import android.content.Context
import nl.cyrolia.stack.android.util.database.UserRepository

object RealServiceLocator : ServiceLocator {
    private var userRepository: UserRepository? = null

    override fun getUserRepository(context: Context): UserRepository {
        userRepository?.let { return it }

        return UserRepository(context).also { userRepository = it }
    }
}
