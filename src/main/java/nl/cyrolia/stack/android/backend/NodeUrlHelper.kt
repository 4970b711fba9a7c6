/*
 * Builds authenticated URLs for viewing or downloading a node's image or movie. Either a photo
 * preview URL sized from the device screen or a full download URL is chosen, and
 * getUrlWithCsrfToken then appends a CSRF token and the stored device token as query parameters.
 * The CSRF token comes from LoginPreferences when it is present and unexpired at the caller's
 * currentTime. Otherwise it is fetched through StackCoroutinesApi and saved with that time, so the
 * public token methods are suspend functions.
 */
package nl.cyrolia.stack.android.backend

import android.content.Context
import android.net.Uri

import kotlin.math.min

import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.backend.nodes.NodeType
import nl.cyrolia.stack.android.util.ImageUtil
import nl.cyrolia.stack.android.util.ScreenDensityUtil
import nl.cyrolia.stack.android.util.preferences.CSRFToken
import nl.cyrolia.stack.android.util.preferences.GenericPreferences
import nl.cyrolia.stack.android.util.preferences.LoginPreferences

object NodeUrlHelper {

    /**
     * Caps each screen dimension before it becomes a preview bound, so a 3200 px tall screen
     * counts as 2000 px.
     */
    private const val MAX_PREVIEW_SIZE_PX = 2000

    fun getPhotoPreviewUrl(context: Context, node: Node): Uri {
        val maxWidth = min(ScreenDensityUtil.getWidthOfDeviceInPx(context), MAX_PREVIEW_SIZE_PX)
        val maxHeight = min(ScreenDensityUtil.getHeightOfDeviceInPx(context), MAX_PREVIEW_SIZE_PX)
        // The bounds passed with the node's own dimensions are 1.3 times the capped screen size. A
        // 1080 by 2400 screen is capped to 1080 by 2000, which gives bounds of 1404 by 2600.
        val size = ImageUtil.scaleImage(
            node.getMetaData(maxWidth, maxHeight).width.toInt(),
            node.getMetaData(maxWidth, maxHeight).height.toInt(),
            (maxWidth * 1.3).toInt(),
            (maxHeight * 1.3).toInt()
        )

        return Uri.parse(UrlUtils.getPreviewUrl(context, node, size.width, size.height))
    }

    /**
     * Returns the photo preview url with the CSRF token and app token added as parameters.
     */
    suspend fun getImagePreviewUrl(
        context: Context,
        node: Node,
        currentTime: Long,
        stackCoroutinesApi: StackCoroutinesApi,
    ): String {
        val url = getPhotoPreviewUrl(context, node)
        return getUrlWithCsrfToken(context, url.toString(), currentTime, stackCoroutinesApi)
    }

    private suspend fun getUrlWithCsrfToken(
        context: Context,
        urlWithoutParameters: String,
        currentTime: Long,
        stackCoroutinesApi: StackCoroutinesApi
    ): String {
        val csrfToken = LoginPreferences.getCsrfToken(context, currentTime)
        val deviceToken = LoginPreferences.getDeviceToken()
        // The cached token is reused only if a device token also exists. Otherwise a new CSRF
        // token is fetched, and with no device token the call ends in the exception below without
        // saving it.
        if (csrfToken.isPresent && csrfToken.get().isNotExpired(currentTime) && deviceToken.isPresent) {
            return addCSRFTokenAndAppTokenToUrl(
                urlWithoutParameters,
                csrfToken.get().csrfToken,
                deviceToken.get()
            )
        } else {
            val result = stackCoroutinesApi.getCSRFToken()
            if (!result.isSuccessful) throw RuntimeException("Cannot retrieve CSRF token")
            // The token is read from the response header, since the response has no body.
            val tokenFromApi = result.headers()["X-Csrf-Token"]
            if (tokenFromApi != null && deviceToken.isPresent) {
                LoginPreferences.setCsrfToken(context, CSRFToken(tokenFromApi, currentTime))
                val tokenToAdd = deviceToken.get()
                return addCSRFTokenAndAppTokenToUrl(
                    urlWithoutParameters,
                    tokenFromApi,
                    tokenToAdd
                )
            } else throw RuntimeException("No token present in CSRF API call")
        }
    }

    suspend fun getDownloadUrlWithCsrfToken(
        context: Context,
        node: Node,
        currentTime: Long,
        stackCoroutinesApi: StackCoroutinesApi,
    ): String {
        val useHqImageStreaming =
            GenericPreferences.getBoolean(context, "hqImageStreaming")
        // Movies, and any node when the hqImageStreaming preference is set, get the full download
        // URL. Other nodes get the sized preview, which for small gifs is itself the download URL.
        val url = if (node.nodeType == NodeType.MOVIE || useHqImageStreaming) {
            //for movies always download fully
            UrlUtils.getDownloadUrl(context, node.id)
        } else {
            //return the photo preview
            getPhotoPreviewUrl(context, node).toString()
        }
        return getUrlWithCsrfToken(context, url, currentTime, stackCoroutinesApi)
    }

    private fun addCSRFTokenAndAppTokenToUrl(url: String, csrfToken: String, appToken: String): String {
        // A preview URL already has ?width=, so the tokens follow with &. A download URL has no
        // query, so the tokens start with ?.
        return url + (if (url.contains("?")) "&" else "?") + "CSRF-Token=" + csrfToken + "&App-Token=" + appToken
    }
}
