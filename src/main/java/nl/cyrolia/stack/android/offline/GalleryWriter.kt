/*
 * Copies a node's local file into shared media storage, with the method chosen by SDK level. On Q
 * and later it inserts a MediaStore row into the collection for the node type, marks it pending
 * while the bytes are copied, then clears the flag. Older versions write into the public directory
 * for the type and ask the media scanner to index the file. Both return an Observable built with
 * fromCallable, so nothing happens until it is subscribed; it then emits true, or false if an
 * exception is thrown. getFileName marks image and movie names with a suffix, and
 * isFromGalleryWriter recognises that suffix.
 */
package nl.cyrolia.stack.android.offline

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.backend.nodes.NodeType
import rx.Observable
import java.io.File
import java.io.FileOutputStream

/**
 * Writes a node's file to shared media storage so it shows up in the gallery
 */
object GalleryWriter {

    fun writeToGallery(context: Context, node: Node, nodeLocation: File): Observable<Boolean> {
        // Q and later use MediaStore; older versions write files directly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = context.contentResolver
            saveInQ(contentResolver, nodeLocation, node)
        } else {
            savePreQ(context, nodeLocation, node)
        }
    }

    private fun saveInQ(contentResolver: ContentResolver, nodeLocation: File, node: Node): Observable<Boolean> {
        val nodeType = NodeType.create(node)
        val collection = getExternalContentUri(nodeType)
        val directory = getDirectory(nodeType)
        // The Images.Media column names come from MediaStore.MediaColumns, so they also work for
        // the video, audio and downloads collections.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, getFileName(node, nodeType))
            put(MediaStore.Images.Media.MIME_TYPE, node.mime)
            put(MediaStore.Images.Media.RELATIVE_PATH, directory)
            // IS_PENDING = 1 hides the new item from other apps until the copy finishes.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }

        // The insert, copy and update run only on subscription, on whatever scheduler the
        // subscriber uses.
        return Observable.fromCallable {
            try {
                val uri = contentResolver.insert(collection, values)
                uri?.let {
                    contentResolver.openOutputStream(uri)?.use { outputStream ->
                        nodeLocation.inputStream().use { inputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }

                    // The same ContentValues is cleared so the update changes only IS_PENDING to
                    // 0, which publishes the item.
                    values.clear()
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    contentResolver.update(uri, values, null, null)
                }
                true
            } catch (e: Exception) {
                // Failures become a false emission instead of reaching the subscriber's onError.
                false
            }
        }
    }

    /**
     * IMAGE, MOVIE and SOUND map to their media collections; every other type goes to Downloads.
     */
    fun getExternalContentUri(nodeType: NodeType): Uri {
        return when (nodeType) {
            NodeType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            NodeType.MOVIE -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            NodeType.SOUND -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
        }
    }

    /**
     * These names serve as RELATIVE_PATH on Q and later, and as the public directory on older
     * versions.
     */
    fun getDirectory(nodeType: NodeType): String {
        return when (nodeType) {
            NodeType.IMAGE -> Environment.DIRECTORY_PICTURES
            NodeType.MOVIE -> Environment.DIRECTORY_MOVIES
            NodeType.SOUND -> Environment.DIRECTORY_MUSIC
            else -> Environment.DIRECTORY_DOWNLOADS
        }
    }

    @Suppress("DEPRECATION") // getExternalStoragePublicDirectory is deprecated, but this path only runs below Android Q
    private fun savePreQ(context: Context, nodeLocation: File, node: Node): Observable<Boolean> {
        val nodeType = NodeType.create(node)
        val imageName = getFileName(node, nodeType)
        val directory = getDirectory(nodeType)

        return Observable.fromCallable {
            try {
                // FileOutputStream overwrites any existing file with the same name in that
                // directory.
                val imageFile = File(Environment.getExternalStoragePublicDirectory(directory), imageName)
                FileOutputStream(imageFile).use { out ->
                    nodeLocation.inputStream().use { inputStream ->
                        inputStream.copyTo(out)
                    }
                }

                // The scan runs asynchronously with no callback, so true is emitted without
                // waiting for indexing.
                MediaScannerConnection.scanFile(context, arrayOf(imageFile.absolutePath), arrayOf(node.mime), null)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * For example, "beach.jpg" as IMAGE becomes "beach_stackdownload.jpg"; other types, or a null
     * type, keep the node name unchanged.
     */
    fun getFileName(node: Node, nodeType: NodeType?): String {
        val file = File(node.name)
        val nameWithoutExtension = file.nameWithoutExtension
        val extension = file.extension
        return when (nodeType) {
            NodeType.IMAGE, NodeType.MOVIE -> "$nameWithoutExtension$STACK_NODE_NAME_GALLERY_SUFFIX.$extension"
            else -> node.name
        }
    }

    /**
     * The extension is stripped, then anything after a further dot: "a_stackdownload.tar.gz" gives
     * "a_stackdownload.tar" and then "a_stackdownload", which matches. A name with no further dot
     * is kept whole.
     */
    fun isFromGalleryWriter(displayName: String): Boolean {
        val nameWithoutExtension = File(displayName).nameWithoutExtension
        val baseName = nameWithoutExtension.substringBeforeLast('.')
        return baseName.endsWith(STACK_NODE_NAME_GALLERY_SUFFIX)
    }

    const val STACK_NODE_NAME_GALLERY_SUFFIX = "_stackdownload"
}
