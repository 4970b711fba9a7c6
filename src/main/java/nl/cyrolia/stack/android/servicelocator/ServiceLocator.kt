/*
 * Declares how callers obtain a UserRepository, given an Android Context.
 */
package nl.cyrolia.stack.android.servicelocator

import android.content.Context
import nl.cyrolia.stack.android.util.database.UserRepository

interface ServiceLocator {
    fun getUserRepository(context: Context): UserRepository
}
