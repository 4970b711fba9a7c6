/*
 * Holds one read-only Nodes value as a single object.
 */
package nl.cyrolia.stack.android.search

import nl.cyrolia.stack.android.backend.nodes.Nodes

class DisplaySearchResults(val nodes: Nodes)
