/*
 * Reads the size and display name of a content URI from the first row of a resolver query, falling
 * back to 0 and an empty string.
 */
package nl.cyrolia.stack.android.util.contentresolver

import android.content.ContentResolver
import android.database.DatabaseUtils
import android.net.Uri
import android.provider.OpenableColumns

object ContentResolverHelper {

    fun getMetaData(uri: Uri, contentResolver: ContentResolver): UriMetaData {
        // use closes the cursor even though the block returns from inside it. A null cursor skips
        // to the default result.
        return contentResolver.query(uri, null, null, null, null)?.use {cursor ->
            DatabaseUtils.dumpCursorToString(cursor)

            // getColumnIndex returns -1 when a column is absent, which the checks below treat as
            // missing.
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)

            // moveToFirst is false for an empty cursor, so no row is read.
            val hasRow = cursor.moveToFirst()
            val size = if (hasRow && sizeIndex >= 0) cursor.getLong(sizeIndex) else 0L
            val name = if (hasRow && nameIndex >= 0) cursor.getString(nameIndex) else ""

            return UriMetaData(size, name)
        } ?: return UriMetaData(0L, "")
    }
}
