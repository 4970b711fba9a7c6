/*
 * Reads a single MediaStore row from the external Files collection on Android Q and later. It can
 * pick a row by its position in a most-recently-modified list, or take the next row after a given
 * DATE_ADDED and id pair. Both lookups switch to Dispatchers.IO and build a projection and a
 * Bundle of query arguments with the shared selection helpers. They then hand a row mapper to
 * queryContentResolverQ. That method runs the query and closes the cursor through use, while
 * getFirstItem maps only the first row or returns null. The mapper picks the Images or Video
 * content URI from the MIME type and fills a MediaItem from the row's columns.
 */
package nl.cyrolia.stack.android.backup.content

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nl.cyrolia.stack.android.StackApplication

/**
 * Holds no state; every call opens and closes its own cursor.
 */
class ContentResolverDataSourceAndroidQ : ContentResolverDataSource {

    override suspend fun getMediaItemByOffset(
        context: Context,
        offset: Int,
        typesToQuery: Set<BackupAndInstantUploadMediaRepository.ItemType>,
    ): MediaItem? {
        return queryContentResolverOffsetQ(context, offset, typesToQuery)
    }

    private suspend fun queryContentResolverOffsetQ(
        context: Context,
        offset: Int,
        typesToQuery: Set<BackupAndInstantUploadMediaRepository.ItemType>,
    ): MediaItem? = withContext(Dispatchers.IO) {
        // Timestamp and packages are null here, so the selection is only the media type clause and
        // no owner is excluded.
        queryContentResolverQ(
            context = context,
            projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME
            ),
            bundle = Bundle().apply {
                // Up to 50 rows are requested, but only the first is mapped, so the result is the
                // row at position offset in the DATE_MODIFIED descending order.
                putInt(ContentResolver.QUERY_ARG_LIMIT, 50)
                // Offset 0 gives the most recently modified item; an offset past the last row
                // yields an empty cursor and a null result.
                putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.MediaColumns.DATE_MODIFIED)
                )
                putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION,
                    getSelection(
                        typesToQuery = typesToQuery,
                        timestamp = null,
                        stackPackage = null,
                        filterPackage = null
                    )
                )
                putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    getSelectionArgs(
                        typesToQuery = typesToQuery,
                        timestamp = null,
                        packageName = null,
                        filterPackage = null
                    )
                )
            },
        ) { cursor ->
            val mimeTypeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
            // A NULL MIME type stays null, and isImage rejects it, so such a row gets the Video
            // URI and the VIDEO type.
            val mimeType = if (cursor.isNull(mimeTypeColumnIndex)) null else cursor.getString(mimeTypeColumnIndex)
            val contentUri = if (isImage(mimeType)) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            MediaItem(
                id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                uri = ContentUris.withAppendedId(
                    contentUri,
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                ),
                packageName = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.OWNER_PACKAGE_NAME)
                ),
                name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                mediaType = getMediaType(mimeType),
                size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                creationTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)),
            )
        }
    }

    override suspend fun getMediaItemByTimestamp(
        context: Context,
        timestamp: Long,
        lastId: Long,
        typesToQuery: Set<BackupAndInstantUploadMediaRepository.ItemType>,
    ): MediaItem? {
        return queryContentResolverTimestampQ(
            context = context,
            timestamp = timestamp,
            lastId = lastId,
            typesToQuery = typesToQuery,
        )
    }

    private suspend fun queryContentResolverTimestampQ(
        context: Context,
        timestamp: Long,
        lastId: Long,
        typesToQuery: Set<BackupAndInstantUploadMediaRepository.ItemType>,
    ): MediaItem? = withContext(Dispatchers.IO) {
        // Returns the oldest matching item after the one with this DATE_ADDED and id. Passing back
        // the returned item's timestamp and id steps forward one item per call.
        queryContentResolverQ(
            context = context,
            projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME
            ),
            bundle = Bundle().apply {
                // Sorting by DATE_ADDED, then _ID, both ascending, follows the same order as the
                // resume condition, so the first row is the next one after the given pair.
                // Example: after (1000, 42), the row (1000, 43) comes before (1001, 7), while
                // (1000, 40) is excluded.
                putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.MediaColumns.DATE_ADDED, MediaStore.Files.FileColumns._ID)
                )
                putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_ASCENDING
                )
                // Skip media owned by this app and by WhatsApp
                putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION,
                    getSelection(
                        typesToQuery = typesToQuery,
                        timestamp = timestamp,
                        stackPackage = StackApplication.packageName,
                        filterPackage = "com.whatsapp"
                    )
                )
                // lastId fills the third placeholder of the timestamp clause; the two package
                // names then fill the owner clauses in the order getSelection wrote them.
                putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    getSelectionArgs(
                        typesToQuery = typesToQuery,
                        timestamp = timestamp,
                        packageName = StackApplication.packageName,
                        filterPackage = "com.whatsapp",
                        lastId = lastId
                    )
                )
            },
        ) { cursor ->
            val mimeTypeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
            // Same MIME handling as the offset query: null or non-image types map to the Video
            // URI.
            val mimeType = if (cursor.isNull(mimeTypeColumnIndex)) null else cursor.getString(mimeTypeColumnIndex)
            val contentUri = if (isImage(mimeType)) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            // creationTimestamp is read from DATE_ADDED; the caller passes it back as timestamp,
            // with id as lastId, to get the following item.
            MediaItem(
                id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                uri = ContentUris.withAppendedId(
                    contentUri,
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                ),
                packageName = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.OWNER_PACKAGE_NAME)
                ),
                name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                mediaType = getMediaType(mimeType),
                size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                creationTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)),
            )
        }
    }

    /**
     * Queries the whole external Files collection, so only the selection in the Bundle limits rows
     * to images or videos. A null cursor from query also gives a null result.
     */
    private fun queryContentResolverQ(
        context: Context,
        projection: Array<String>,
        bundle: Bundle,
        mapper: (Cursor) -> MediaItem,
    ): MediaItem? =
        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            bundle,
            null,
        )?.use { cursor ->
            getFirstItem(cursor, mapper)
        }

    /**
     * Reads nothing past the first row, whatever limit the Bundle set.
     */
    private fun getFirstItem(
        cursor: Cursor,
        mapper: (Cursor) -> MediaItem
    ): MediaItem? {
        // moveToFirst returns false on an empty cursor, which ends the lookup with null.
        if (!cursor.moveToFirst()) {
            return null
        }
        return mapper(cursor)
    }
}
