package nl.cyrolia.stack.android.common.menu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import nl.cyrolia.stack.android.backend.UrlUtils
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.offline.NodeLocation
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.io.File

/**
 * This class is responsible for executing a get content request for a node. A get content request is used when you want
 * to provide your node to another app. This class makes sure a download is created and then the URI is provided
 * to the requesting app.
 */
object HandleGetContent : BaseProgressMenuHandler() {

    fun send(activity: Activity, node: Node): Subscription {
        val dialog = openDownloadProgressDialog(activity, node)

        val downloadUrl = UrlUtils.getDownloadUrl(activity, node.id)
        // Results arrive on the main thread because the callback touches the dialog and the
        // activity.
        val nodeLocationObservable = NodeLocation.nodeUriForGetContentObservable(activity, node, Uri.parse(downloadUrl))
                .observeOn(AndroidSchedulers.mainThread())

        val subscribe = nodeLocationObservable.subscribe({ downloadProgress ->
            val downloadUri = updateProgressDialogAndGetUriWhenComplete(activity, dialog, downloadProgress)

            // Force everything into a content: URI
            val shareableFileUri = FileProvider.getUriForFile(activity, "nl.cyrolia.stack.provider", File(downloadUri.get().path))
            // The caller gets a content URI with read permission only. Finishing hands the result
            // back to it.
            val resultIntent = Intent()
            resultIntent.data = shareableFileUri
            resultIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }) { error -> Timber.e(error) }

        // Dismissing the dialog cancels the download.
        dialog.dialog?.setOnDismissListener { subscribe.unsubscribe() }

        return subscribe
    }
}
