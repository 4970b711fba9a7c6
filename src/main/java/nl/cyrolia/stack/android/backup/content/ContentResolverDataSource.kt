/*
 * Defines how the backup code fetches one media item at a time from the device's MediaStore. It
 * also provides shared helpers that turn the chosen item types, an optional resume point and two
 * excluded owner packages into a SQL WHERE clause and its argument array. getSelection and
 * getSelectionArgs must receive matching flags so each "?" lines up with one argument.
 * getMediaType and isImage classify a row by its MIME type, and create picks the implementation by
 * SDK level.
 */
package nl.cyrolia.stack.android.backup.content

import android.content.Context
import android.os.Build
import android.provider.MediaStore
import nl.cyrolia.stack.android.instantupload.MediaType

interface ContentResolverDataSource {

    suspend fun getMediaItemByOffset(
        context: Context,
        offset: Int,
        typesToQuery: Set<BackupAndInstantUploadMediaRepository.ItemType>,
    ): MediaItem?

    suspend fun getMediaItemByTimestamp(
        context: Context,
        timestamp: Long,
        lastId: Long,
        typesToQuery: Set<BackupAndInstantUploadMediaRepository.ItemType>,
    ): MediaItem?

    fun getMediaType(mimeType: String?): MediaType =
        if (isImage(mimeType)) MediaType.IMAGE else MediaType.VIDEO

    /**
     * Builds a WHERE clause whose "?" placeholders match getSelectionArgs one-to-one and in order.
     * For IMAGES and VIDEOS, a timestamp and both packages: "(media_type = ? OR media_type = ?)
     * AND date_added >= ? AND (date_added > ? OR _id > ?)
     * AND (owner_package_name IS NULL OR owner_package_name != ?)
     * AND (owner_package_name IS NULL OR owner_package_name != ?)".
     */
    fun getSelection(
        typesToQuery: Set<BackupAndInstantUploadMediaRepository.ItemType>,
        timestamp: Long? = null,
        stackPackage: String?,
        filterPackage: String?,
    ): String {
        val sb = StringBuilder()
        sb.append("(")
        if (typesToQuery.contains(BackupAndInstantUploadMediaRepository.ItemType.IMAGES)) {
            sb.append(SELECTION_MEDIA_TYPE_IMAGE)
        }
        if (typesToQuery.contains(BackupAndInstantUploadMediaRepository.ItemType.VIDEOS)) {
            if (typesToQuery.contains(BackupAndInstantUploadMediaRepository.ItemType.IMAGES)) {
                sb.append(" OR ")
            }
            sb.append(SELECTION_MEDIA_TYPE_VIDEO)
        }
        sb.append(")")
        // The timestamp clause holds three placeholders, so getSelectionArgs must add three values
        // for it: the timestamp twice, then lastId.
        if (timestamp != null) {
            if (sb.isNotEmpty()) {
                sb.append(" AND ")
            }
            sb.append(SELECTION_TIMESTAMP)
        }
        // Each owner clause keeps rows whose owner is NULL, because in SQL "NULL != ?" is not true
        // and would otherwise drop them.
        if (stackPackage != null) {
            if (sb.isNotEmpty()) {
                sb.append(" AND ")
            }
            sb.append(SELECTION_PACKAGE)
        }
        if (filterPackage != null) {
            if (sb.isNotEmpty()) {
                sb.append(" AND ")
            }
            sb.append(FILTER_PACKAGE)
        }
        return sb.toString()
    }

    fun getSelectionArgs(
        typesToQuery: Set<BackupAndInstantUploadMediaRepository.ItemType>,
        timestamp: Long? = null,
        packageName: String?,
        filterPackage: String?,
        lastId: Long? = null,
    ): Array<String> {
        // The order here mirrors getSelection: images, videos, the timestamp group, then the two
        // packages. For example, IMAGES only, timestamp 1000, lastId 42 and both packages give
        // ["1", "1000", "1000", "42", package, filter].
        val args = mutableListOf<String>()
        if (typesToQuery.contains(BackupAndInstantUploadMediaRepository.ItemType.IMAGES)) {
            // 1 and 3 are the MediaStore MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO values.
            args.add("1")
        }
        if (typesToQuery.contains(BackupAndInstantUploadMediaRepository.ItemType.VIDEOS)) {
            args.add("3")
        }
        if (timestamp != null) {
            args.add(timestamp.toString())
            args.add(timestamp.toString())
            args.add(lastId.toString())
        }
        if (packageName != null) {
            args.add(packageName)
        }
        if (filterPackage != null) {
            args.add(filterPackage)
        }
        return args.toTypedArray()
    }

    /**
     * Any MIME type containing "image", such as "image/jpeg", counts as an image; null or anything
     * else falls through to VIDEO in getMediaType.
     */
    fun isImage(mimeType: String?): Boolean = mimeType?.contains("image") == true

    companion object {

        const val LIMIT = 1

        private val SELECTION_MEDIA_TYPE_IMAGE = "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?"
        private val SELECTION_MEDIA_TYPE_VIDEO = "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?"
        // Items added in the same second as the last one follow it by id.
        private val SELECTION_TIMESTAMP =
            "${MediaStore.MediaColumns.DATE_ADDED} >= ? AND (${MediaStore.MediaColumns.DATE_ADDED} > ? OR ${MediaStore.MediaColumns._ID} > ?)"
        /**
         * Excludes media owned by the package passed as stackPackage.
         */
        private val SELECTION_PACKAGE =
            "(${MediaStore.MediaColumns.OWNER_PACKAGE_NAME} IS NULL OR ${MediaStore.MediaColumns.OWNER_PACKAGE_NAME} != ?)"
        /**
         * Same condition as SELECTION_PACKAGE, filled by the second package argument.
         */
        private val FILTER_PACKAGE =
            "(${MediaStore.MediaColumns.OWNER_PACKAGE_NAME} IS NULL OR ${MediaStore.MediaColumns.OWNER_PACKAGE_NAME} != ?)"

        /**
         * SDK 29 is Android Q; from there on, the query is built as a Bundle of ContentResolver
         * query arguments.
         */
        fun create(): ContentResolverDataSource =
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolverDataSourceAndroidQ()
            } else {
                ContentResolverDataSourcePreQ()
            }
    }
}
