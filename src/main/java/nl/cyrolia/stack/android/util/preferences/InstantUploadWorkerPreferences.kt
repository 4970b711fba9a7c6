/*
 * Persists the instant upload worker's settings in the shared preferences returned by
 * get(context): the last uploaded timestamp and media id, the Wi-Fi flag, an enable flag for each
 * media type, and a destination path and parent id for each media type. Images and videos each
 * have their own keys. The MediaType-based methods choose the matching private property with a
 * when, so callers never handle those keys directly. Every getter reads the store again and every
 * setter writes through edit at once, so the object caches nothing.
 */
package nl.cyrolia.stack.android.util.preferences

import android.content.Context
import androidx.core.content.edit
import nl.cyrolia.stack.android.instantupload.MediaType
import nl.cyrolia.stack.android.util.datetime.TimeProvider

class InstantUploadWorkerPreferences(
    private val timeProvider: TimeProvider,
    private val context: Context
) : AbstractPreferences() {

    var lastUploadedTimestamp: Long
        get() {
            // A missing key and a stored -1 look the same here, and both lead to seeding the value
            // from the clock.
            val result = get(context).getLong(KEY_LAST_UPLOADED_TIMESTAMP, -1)
            if (result == -1L) {
                // getNow() is divided by 1000 and stored before it is returned, so later reads
                // give this same value instead of a moving one; for example, a getNow() of 5000
                // stores and returns 5.
                val now = timeProvider.getNow() / 1000
                this.lastUploadedTimestamp = now
                return now
            }
            return result
        }
        set(timestamp) {
            get(context).edit { putLong(KEY_LAST_UPLOADED_TIMESTAMP, timestamp) }
        }

    /**
     * The media store id of the last uploaded item. Until one is stored, no other item of the
     * stored second counts as newer.
     */
    var lastUploadedId: Long
        get() = get(context).getLong(KEY_LAST_UPLOADED_ID, Long.MAX_VALUE)
        set(id) {
            get(context).edit { putLong(KEY_LAST_UPLOADED_ID, id) }
        }

    /**
     * Returns false until setUseWifiForInstantUpload stores a value.
     */
    fun useWifiForInstantUpload(): Boolean = get(context).getBoolean(KEY_USE_WIFI, false)

    fun setUseWifiForInstantUpload(useWifi: Boolean) {
        get(context).edit { putBoolean(KEY_USE_WIFI, useWifi) }
    }

    var isImageUploadEnabled: Boolean
        get() = get(context).getBoolean(KEY_IMAGE_UPLOAD_ENABLED, false)
        set(enabled) {
            get(context).edit { putBoolean(KEY_IMAGE_UPLOAD_ENABLED, enabled) }
        }

    var isVideoUploadEnabled: Boolean
        get() = get(context).getBoolean(KEY_VIDEO_UPLOAD_ENABLED, false)
        set(enabled) {
            get(context).edit { putBoolean(KEY_VIDEO_UPLOAD_ENABLED, enabled) }
        }

    /**
     * True when at least one media type is enabled; nothing separate is stored for it.
     */
    val isInstantUploadEnabled: Boolean
        get() = isImageUploadEnabled || isVideoUploadEnabled

    /**
     * The path where instant upload images will be stored in.
     */
    private var imageUploadPath: String
        get() = get(context).getString(KEY_IMAGE_UPLOAD_PATH, INSTANT_UPLOAD_FOLDER)!!
        set(path) {
            get(context).edit { putString(KEY_IMAGE_UPLOAD_PATH, path) }
        }

    /**
     * The parentID of the InstantUpload directory where photos are stored in.
     */
    private var imageUploadParentId: String?
        get() = get(context).getString(KEY_IMAGE_UPLOAD_PARENT_ID, null)
        set(parentId) {
            get(context).edit { putString(KEY_IMAGE_UPLOAD_PARENT_ID, parentId) }
        }

    /**
     * The path where instant upload videos will be stored in.
     */
    private var videoUploadPath: String
        get() = get(context).getString(KEY_VIDEO_UPLOAD_PATH, INSTANT_UPLOAD_FOLDER)!!
        set(path) {
            get(context).edit { putString(KEY_VIDEO_UPLOAD_PATH, path) }
        }

    /**
     * The parentID of the InstantUpload directory where videos are stored in.
     */
    var videoUploadParentId: String?
        get() = get(context).getString(KEY_VIDEO_UPLOAD_PARENT_ID, null)
        /**
         * With this private setter, outside code can change the video parent id only through
         * setInstantUploadParentId.
         */
        private set(parentId) {
            get(context).edit { putString(KEY_VIDEO_UPLOAD_PARENT_ID, parentId) }
        }

    fun setInstantUploadParentId(parentId: String, mediaType: MediaType) {
        when (mediaType) {
            MediaType.IMAGE -> imageUploadParentId = parentId
            MediaType.VIDEO -> videoUploadParentId = parentId
        }
    }

    fun getInstantUploadParentId(mediaType: MediaType): String? {
        return when (mediaType) {
            MediaType.IMAGE -> imageUploadParentId
            MediaType.VIDEO -> videoUploadParentId
        }
    }

    /**
     * Only the video branch uses removeFilesPrefix, and the image path is returned as stored. With
     * the flag set, a stored "files/InstantUpload" becomes "InstantUpload", while a path without
     * the prefix comes back unchanged.
     */
    fun getInstantUploadPath(
        mediaType: MediaType,
        removeFilesPrefix: Boolean = false
    ): String {
        return when (mediaType) {
            MediaType.IMAGE -> imageUploadPath
            MediaType.VIDEO -> videoUploadPath.run {
                if (removeFilesPrefix) {
                    removePrefix(FILES_PREFIX)
                } else {
                    this
                }
            }
        }
    }

    /**
     * Stores the destination path for one media type; getInstantUploadPath reads it back and falls
     * back to INSTANT_UPLOAD_FOLDER when nothing is stored.
     */
    fun setInstantUploadPath(path: String, mediaType: MediaType) {
        when (mediaType) {
            MediaType.IMAGE -> imageUploadPath = path
            MediaType.VIDEO -> videoUploadPath = path
        }
    }


    companion object {
        private const val KEY_LAST_UPLOADED_TIMESTAMP = "KEY_LAST_UPLOADED_TIMESTAMP"
        private const val KEY_LAST_UPLOADED_ID = "KEY_LAST_UPLOADED_ID"
        private const val KEY_USE_WIFI = "KEY_USE_WIFI_INSTANT_UPLOAD"

        private const val KEY_IMAGE_UPLOAD_ENABLED = "image_upload_enabled"
        private const val KEY_VIDEO_UPLOAD_ENABLED = "video_upload_enabled"

        private const val KEY_IMAGE_UPLOAD_PARENT_ID = "image_upload_parentid"
        private const val KEY_VIDEO_UPLOAD_PARENT_ID = "video_upload_parentid"

        private const val KEY_IMAGE_UPLOAD_PATH = "image_upload_path"
        private const val KEY_VIDEO_UPLOAD_PATH = "video_upload_path"

        /**
         * Default for both upload paths when none has been stored.
         */
        const val INSTANT_UPLOAD_FOLDER = "InstantUpload"
        const val INSTANT_UPLOAD_FOLDER_NAME = INSTANT_UPLOAD_FOLDER

        /**
         * Prefix that getInstantUploadPath strips from the video path when asked.
         */
        const val FILES_PREFIX = "files/"
    }
}
