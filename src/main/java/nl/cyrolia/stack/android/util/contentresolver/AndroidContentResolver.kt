/*
 * Implements ContentResolverQueryProvider by passing the query to an Android ContentResolver,
 * asking for all columns with no selection or sort order.
 */
package nl.cyrolia.stack.android.util.contentresolver

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri

class AndroidContentResolver(private val contentResolver: ContentResolver) :
    ContentResolverQueryProvider {

    override fun query(uri: Uri): Cursor? {
        return contentResolver.query(uri, null, null, null, null)
    }
}
