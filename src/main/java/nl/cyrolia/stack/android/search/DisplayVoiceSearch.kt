/*
 * Holds one read-only visibility flag as a single object.
 */
package nl.cyrolia.stack.android.search

class DisplayVoiceSearch(val visible: Boolean)
