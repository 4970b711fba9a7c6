/*
 * Node viewer for movies that opens MoviePlayerActivity instead of playing inline. Before a
 * download it shows a lazy preview. Nodes available offline are downloaded; for the others, the
 * preview opens the player without a file, so the player streams. After a download, actualView
 * opens the player with the location of the downloaded file.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.movie

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View

import androidx.core.app.ActivityCompat

import java.io.Serializable

import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.BaseNodeViewer
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.NodeViewer
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.LazyPreviewView
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.PreviewAndProgress

import rx.subscriptions.CompositeSubscription

class NewActivityMovieViewer(context: Context,
                             attributeSet: AttributeSet?,
                             compositeSubscription: CompositeSubscription)
    : BaseNodeViewer(context, attributeSet, compositeSubscription), NodeViewer {

    /**
     * Inflates the movie layout into this viewer itself, and actualView is looked up inside it.
     */
    private val view: View = inflate(context, R.layout.view_nodeview_movie, this)
    private val actualView: LazyPreviewView = view.findViewById(R.id.actualView)
    /**
     * Set only by getPreviewAndProgressView, so it stays null until that method has been called.
     */
    private var previewView: LazyPreviewView? = null

    constructor(context: Context, compositeSubscription: CompositeSubscription) : this(context, null, compositeSubscription)

    /**
     * The node travels as a Serializable extra; the URI extra is added only for a downloaded file,
     * and without it the player streams.
     */
    private fun openMovieViewerActivity(node: Node, downloadFileLocation: Uri?) {
        val intent = Intent(context, MoviePlayerActivity::class.java).apply {
            putExtra(MoviePlayerActivity.INTENT_NODE, node as Serializable)
            downloadFileLocation?.let { putExtra(MoviePlayerActivity.INTENT_URI, it.toString()) }
        }
        ActivityCompat.startActivity(context, intent, null)
    }

    override fun getPreviewAndProgressView(context: Context): PreviewAndProgress {
        previewView = LazyPreviewView(context)
        return previewView as LazyPreviewView
    }

    override fun beforeDownload(node: Node) {
        previewView?.update(node)

        // Nodes available offline are downloaded rather than streamed, so no preview click handler
        // is set for them here.
        if (isNodeOffLineAvailable(node)) {
            downloadContent(node)
        } else {
            previewView?.setOnClickListener { openMovieViewerActivity(node, null) }
        }
    }

    override fun downloadComplete(node: Node, downloadFileLocation: Uri) {
        actualView.update(node)
        actualView.setOnClickListener { openMovieViewerActivity(node, downloadFileLocation) }
    }
}
