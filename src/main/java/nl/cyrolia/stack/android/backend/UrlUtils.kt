/*
 * Builds API URLs by appending fixed paths to the server address stored in LoginPreferences.
 * Preview URLs carry the requested width and height as query parameters, while download and upload
 * URLs have no query, and NodeUrlHelper relies on this when it picks the separator for its token
 * parameters.
 */
package nl.cyrolia.stack.android.backend

import android.content.Context

import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.backend.nodes.NodeType
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

object UrlUtils {

    /**
     * Gifs smaller than this number of bytes are downloaded in full instead of as a preview
     */
    private const val FULL_DOWNLOAD_THRESHOLD = 512 * 1024

    @JvmStatic
    fun getPreviewUrl(context: Context, node: Node, width: Int, height: Int): String {
        //only download small gifs in the full size
        val previewImageUrlBuilder = StringBuilder().apply {
            // A return inside apply leaves getPreviewUrl itself, so small gifs skip the builder
            // and get the download URL.
            if (shouldUseDownloadUrl(node)) return getDownloadUrl(context, node.id)
            append(LoginPreferences.getStackWebadres(context).get())
            append("/api/v2/files/")
            append(node.id)
            append("/preview?width=")
            append(width)
            append("&height=")
            append(height)
        }
        return previewImageUrlBuilder.toString()
    }

    private fun shouldUseDownloadUrl(node: Node): Boolean {
        // The threshold is 524288 bytes, so a 300 KB gif is downloaded whole while a 600 KB gif
        // gets a preview; nodes that are not gifs always get previews.
        return NodeType.isGif(node) && node.size < FULL_DOWNLOAD_THRESHOLD
    }

    @JvmStatic
    fun getDownloadUrl(context: Context, nodeId: String): String {
        val url = StringBuilder().apply {
            append(LoginPreferences.getStackWebadres(context).get())
            append("/api/v2/files/")
            append(nodeId)
            append("/download")
        }

        return url.toString()
    }

    fun getUploadUrl(context: Context): String {
        return StringBuilder().apply {
            append(LoginPreferences.getStackWebadres(context).get())
            append("/api/v2/upload")
        }.toString()
    }

    @JvmStatic
    fun getChunkedUploadAppendUrl(context: Context): String {
        return StringBuilder().apply {
            append(LoginPreferences.getStackWebadres(context).get())
            append("/api/v2/upload/session/append")
        }.toString()
    }

}
