/*
 * Gathers backup statistics from the shared MediaStore. For each requested media kind it counts
 * the items, sums their byte sizes, and sums the sizes of items added at or after the last backup,
 * then packs these six figures into one ContentMetaData. getContentMetaData calls three
 * IO-dispatched helpers in turn, and each helper reports zero for a kind not in typesToQuery. The
 * helpers call the public query functions, which put count() and sum() aggregates into the
 * provider projection so each query returns a single row. Lookups of single items by offset or by
 * timestamp go straight to the injected ContentResolverDataSource.
 */
package nl.cyrolia.stack.android.backup.content

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import com.example.workmanagertest.content.ContentMetaData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uses the data source only for the two single-item lookups; the aggregate queries use the
 * ContentResolver passed to each call.
 */
class BackupAndInstantUploadMediaRepository(
    private val contentResolverDataSource: ContentResolverDataSource
) {

    /**
     * Selects which MediaStore collections are queried; a kind left out of the set contributes
     * zero to each aggregate figure.
     */
    enum class ItemType {
        IMAGES, VIDEOS
    }

    /**
     * Runs the three helpers one after another, and each switches to the IO dispatcher itself.
     * With the default set only images are queried, so the video count and both video sizes come
     * back as 0.
     */
    suspend fun getContentMetaData(
        contentResolver: ContentResolver,
        lastBackupTimestamp: Long,
        typesToQuery: Set<ItemType> = setOf(ItemType.IMAGES)
    ): ContentMetaData {
        val (imageCount, videoCount) = getTotalImageAndVideoCount(contentResolver, typesToQuery)
        val (totalImageSize, totalVideoSize) = getTotalSizeOfImagesAndVideos(contentResolver, typesToQuery)
        val (remainingImageSize, remainingVideoSize) = getRemainingSizeOfImagesAndVideos(contentResolver, typesToQuery, lastBackupTimestamp)

        return ContentMetaData(
            totalImages = imageCount,
            totalVideos = videoCount,
            totalImagesSizeBytes = totalImageSize,
            totalVideosSizeBytes = totalVideoSize,
            remainingImagesSizeBytes = remainingImageSize,
            remainingVideosSizeBytes = remainingVideoSize
        )
    }

    private suspend fun getTotalImageAndVideoCount(
        contentResolver: ContentResolver,
        typesToQuery: Set<ItemType>
    ): Pair<Int, Int> = withContext(Dispatchers.IO) {
        val imageCount = if (typesToQuery.contains(ItemType.IMAGES)) {
            // The aggregate arrives as a Long and is narrowed to Int here.
            queryTotalCount(contentResolver, MediaStore.Images.Media._ID, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).toInt()
        } else {
            0
        }
        val videoCount = if (typesToQuery.contains(ItemType.VIDEOS)) {
            queryTotalCount(contentResolver, MediaStore.Video.Media._ID, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).toInt()
        } else {
            0
        }
        return@withContext (imageCount to videoCount)
    }

    private suspend fun getTotalSizeOfImagesAndVideos(
        contentResolver: ContentResolver,
        typesToQuery: Set<ItemType>
    ): Pair<Long, Long> = withContext(Dispatchers.IO) {
        val imagesSize = if (typesToQuery.contains(ItemType.IMAGES)) {
            queryTotalSize(contentResolver, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        } else {
            0L
        }
        val videosSize = if (typesToQuery.contains(ItemType.VIDEOS)) {
            queryTotalSize(contentResolver, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        } else {
            0L
        }
        return@withContext (imagesSize to videosSize)
    }

    private suspend fun getRemainingSizeOfImagesAndVideos(
        contentResolver: ContentResolver,
        typesToQuery: Set<ItemType>,
        lastBackupTimestamp: Long
    ): Pair<Long, Long> = withContext(Dispatchers.IO) {
        val imagesSize = if (typesToQuery.contains(ItemType.IMAGES)) {
            // Only items whose date added is at or after the last backup enter this sum, so it
            // measures what is still left to upload.
            queryRemainingSize(contentResolver, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATE_ADDED, lastBackupTimestamp)
        } else {
            0L
        }
        val videosSize = if (typesToQuery.contains(ItemType.VIDEOS)) {
            queryRemainingSize(contentResolver, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATE_ADDED, lastBackupTimestamp)
        } else {
            0L
        }
        return@withContext (imagesSize to videosSize)
    }

    fun queryTotalCount(contentResolver: ContentResolver, idColumn: String, externalContentUri: Uri): Long {
        // The aggregate is written into the projection, so the provider returns one row whose
        // first column holds the count. If query returns null, the method falls back to 0.
        val query = arrayOf("count($idColumn)")
        contentResolver.query(externalContentUri, query,null,null, null)?.use { cursor ->
            cursor.moveToFirst()
            return cursor.getLong(0)
        }
        return 0
    }

    fun queryTotalSize(contentResolver: ContentResolver, sizeColumn: String, externalContentUri: Uri): Long {
        // Sums the size column over the whole collection, with no selection, and reads the single
        // result row at index 0.
        val query = arrayOf("sum($sizeColumn)")
        contentResolver.query(externalContentUri, query,null,null, null)?.use { cursor ->
            cursor.moveToFirst()
            return cursor.getLong(0)
        }
        return 0L
    }

    fun queryRemainingSize(
        contentResolver: ContentResolver,
        sizeColumn: String,
        externalContentUri: Uri,
        dateAddedColumn: String,
        lastBackupTimestamp: Long
    ): Long {
        val query = arrayOf("sum($sizeColumn)")
        // The cutoff is bound through the ? placeholder and selectionArgs rather than being
        // concatenated into the SQL text.
        val selection = "${MediaStore.MediaColumns.DATE_ADDED} >= ?"
        // date_added is stored in seconds, the timestamp is in milliseconds
        val selectionArgs = arrayOf((lastBackupTimestamp / 1000).toString())
        // For example, a timestamp of 90500 ms becomes the cutoff 90. Integer division drops the
        // 500 ms, so items added during second 90 still count as remaining.
        contentResolver.query(externalContentUri, query, selection, selectionArgs, null)?.use { cursor ->
            cursor.moveToFirst()
            return cursor.getLong(0)
        }
        return 0L
    }

    /**
     * Passes its arguments unchanged to getMediaItemByOffset and returns that item, or null.
     */
    suspend fun queryContentResolverWithOffset(
        context: Context,
        offset: Int = 0,
        typesToQuery: Set<ItemType>
    ): MediaItem? {

        return contentResolverDataSource.getMediaItemByOffset(context, offset, typesToQuery)
    }

    /**
     * Forwards the timestamp and lastId unchanged to getMediaItemByTimestamp and returns its
     * result.
     */
    suspend fun queryContentResvolerWithTimestamp(
        content: Context,
        timestamp: Long,
        lastId: Long,
        typesToQuery: Set<ItemType>

    ): MediaItem? {
        return contentResolverDataSource.getMediaItemByTimestamp(content, timestamp, lastId, typesToQuery)
    }

    companion object {
        private const val SELECTION = "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?"
        private const val LIMIT = 1
    }
}
