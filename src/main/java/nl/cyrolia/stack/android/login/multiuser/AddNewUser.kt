/*
 * Stateless singleton subtype of UserSelectorItem, so every reference shares one instance.
 */
package nl.cyrolia.stack.android.login.multiuser

object AddNewUser : UserSelectorItem()
