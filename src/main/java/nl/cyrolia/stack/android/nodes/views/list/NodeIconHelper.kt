/*
 * Loads a node's thumbnail into an ImageView: image and movie nodes get a server-rendered preview
 * fetched through Glide with an auth header, and every other type gets its type's static drawable
 * through Picasso.
 */
package nl.cyrolia.stack.android.nodes.views.list

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.squareup.picasso.Picasso
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.UrlUtils
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.backend.nodes.NodeType
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

object NodeIconHelper {

    @JvmStatic
    fun setIcon(context: Context, node: Node, icon: ImageView, width: Int, height: Int) {
        if (previewSupportedNodeTypes.contains(node.nodeType)) {
            val builder = LazyHeaders.Builder()
            val sessionToken = StackApiFactory.getSessionToken()

            // The device token wins over the session token; if neither is present, the preview
            // request is sent with no auth header.
            if (LoginPreferences.getDeviceToken().isPresent) {
                builder.addHeader("X-AppToken", LoginPreferences.getDeviceToken().get())
            } else if (sessionToken != null) {
                builder.addHeader("X-Sessiontoken", sessionToken)
            }

            // The requested width and height go into the preview URL, so callers ask the server
            // for an image sized to the target view.
            val url = GlideUrl(UrlUtils.getPreviewUrl(context, node, width, height), builder.build())
            // DiskCacheStrategy.RESOURCE keeps only the decoded result on disk, not the raw
            // download.
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(icon)
        } else {
            Picasso.with(context).load(node.nodeType.drawable).into(icon)
        }
    }

    private val previewSupportedNodeTypes: Set<NodeType> = setOf(NodeType.IMAGE, NodeType.MOVIE)

}
