/*
 * A URI query that returns a Cursor, or null.
 */
package nl.cyrolia.stack.android.util.contentresolver

import android.database.Cursor
import android.net.Uri

interface ContentResolverQueryProvider {
    fun query(uri: Uri): Cursor?
}
