/*
 * Common sealed parent for entries in the user selector, keeping their subtypes a closed set.
 */
package nl.cyrolia.stack.android.login.multiuser

sealed class UserSelectorItem
