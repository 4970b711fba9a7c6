/*
 * Fetches one image or video record from the external MediaStore files table on devices before
 * Android Q, either by its position in newest-first order or by a timestamp and last id. Both
 * paths build the same six-column projection and query the files URI for "external". Each cursor
 * row becomes a MediaItem that carries an Images or Video content URI. Rows whose kind is not in
 * typesToQuery are dropped, and the first remaining item is returned, or null. The class keeps no
 * state, and each call opens its own cursor and closes it through use.
 */
package nl.cyrolia.stack.android.backup.content

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import nl.cyrolia.stack.android.StackApplication
import nl.cyrolia.stack.android.backup.content.BackupAndInstantUploadMediaRepository.ItemType
import nl.cyrolia.stack.android.instantupload.MediaType

/**
 * Has no fields, so every result depends only on the arguments and the current MediaStore
 * contents.
 */
class ContentResolverDataSourcePreQ : ContentResolverDataSource {
    /**
     * Delegates to the private offset query, which is not suspending, so the query runs on
     * whatever thread or dispatcher the caller is using.
     */
    override suspend fun getMediaItemByOffset(
        context: Context,
        offset: Int,
        typesToQuery: Set<ItemType>,
    ): MediaItem? = queryContentResolverOffsetPreQ(
        context,
        offset,
        typesToQuery,
    )

    // Query media by offset where OS is before Q.
    private fun queryContentResolverOffsetPreQ(
        context: Context,
        offset: Int,
        typesToQuery: Set<ItemType>,
    ): MediaItem? {
        // The two queries use the same six columns, and the DATA value is later stored in the
        // item's packageName field.
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE
        )

        // Return only video and image metadata.
        val selection: String? = getSelection(typesToQuery, null, null, null)
        // The three null arguments supply no timestamp or package values to the shared helpers,
        // unlike the timestamp query, which passes all of them.
        val selectionArgs: Array<String>? = getSelectionArgs(typesToQuery, null, null, null)

        // LIMIT and OFFSET ride inside the sort-order string, relying on the pre-Q provider
        // placing it after ORDER BY. Offset 0 yields the newest row and offset 3 the fourth
        // newest. An offset past the end gives an empty cursor and a null result.
        val sortOrder = "date_added DESC LIMIT 1 OFFSET $offset"

        val items = mutableListOf<MediaItem>()

        // If query returns null, the use block is skipped and the method returns null.
        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            selectionArgs,
            sortOrder
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Get values of columns for a given Media item.
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
                val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))
                val isImage: Boolean = isImage(mimeType)
                // The id from the files table is appended to the Images or Video content URI,
                // chosen by MIME type, and any non-image type goes to the Video URI.
                val uri = ContentUris.withAppendedId(
                    if (isImage) {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    },
                    id,
                )

                val applicationName: String? =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                val mediaType: MediaType = getMediaType(mimeType)
                val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                val name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME))
                val dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED))
                val mediaItem = MediaItem(
                    id = id,
                    uri = uri,
                    packageName = applicationName,
                    name = name,
                    mediaType = mediaType,
                    size = size,
                    creationTimestamp = dateAdded
                )
                // With LIMIT 1 there is at most one row, so a row whose kind is not in
                // typesToQuery makes the call return null instead of moving on to the next offset.
                if (isImage &&
                    typesToQuery.contains(ItemType.IMAGES)
                ) {
                    items.add(mediaItem)
                }
                if (!isImage &&
                    typesToQuery.contains(ItemType.VIDEOS)
                ) {
                    items.add(mediaItem)
                }
            }
        }
        // This holds at most one item, given the LIMIT in the sort order.
        return items.firstOrNull()
    }

    override suspend fun getMediaItemByTimestamp(
        context: Context,
        timestamp: Long,
        lastId: Long,
        typesToQuery: Set<ItemType>,
    ): MediaItem? = queryContentResolverTimestampPreQ(
        context,
        timestamp,
        lastId,
        typesToQuery,
    )

    // Query media for timestamp where OS is before Q.
    private fun queryContentResolverTimestampPreQ(
        context: Context,
        timestamp: Long,
        lastId: Long,
        typesToQuery: Set<ItemType>,
    ): MediaItem? {
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE
        )

        // Return only video and image metadata.
        val selection: String? =
            getSelection(
                typesToQuery,
                timestamp,
                StackApplication.packageName,
                "com.whatsapp"
            )
        // Only the argument builder receives lastId, while getSelection gets the timestamp and the
        // two package values.
        val selectionArgs: Array<String>? = getSelectionArgs(
            typesToQuery,
            timestamp,
            StackApplication.packageName,
            "com.whatsapp",
            lastId
        )

        // Oldest items first.
        val sortOrder = "date_added ASC, _id ASC"

        // Every matching row is read and built into a MediaItem. Ordering by _id after date_added
        // gives rows with equal timestamps a fixed order, which lets the caller's lastId pick up
        // from a position among ties.
        val items = mutableListOf<MediaItem>()

        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            selectionArgs,
            sortOrder
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Get values of columns for a given Media item.
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
                val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))
                val uri = ContentUris.withAppendedId(
                    if (isImage(mimeType)) {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    },
                    id,
                )
                val applicationName: String? =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                val mediaType: MediaType = getMediaType(mimeType)
                val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                val name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME))
                val dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED))
                val mediaItem = MediaItem(
                    id = id,
                    uri = uri,
                    packageName = applicationName,
                    name = name,
                    mediaType = mediaType,
                    size = size,
                    creationTimestamp = dateAdded
                )
                // This is the same kind filter as the offset query, but here a dropped row lets a
                // later matching row become the result.
                if (isImage(mimeType) &&
                    typesToQuery.contains(ItemType.IMAGES)
                ) {
                    items.add(mediaItem)
                }
                if (!isImage(mimeType) &&
                    typesToQuery.contains(ItemType.VIDEOS)
                ) {
                    items.add(mediaItem)
                }
            }
        }
        // Returns the earliest kept row by date_added then _id, or null when the cursor is null or
        // nothing matched.
        return items.firstOrNull()
    }
}
