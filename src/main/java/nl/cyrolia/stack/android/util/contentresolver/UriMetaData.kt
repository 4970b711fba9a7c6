/*
 * The size and display name that ContentResolverHelper reads for a content URI.
 */
package nl.cyrolia.stack.android.util.contentresolver

data class UriMetaData(val size: Long, val name: String)
