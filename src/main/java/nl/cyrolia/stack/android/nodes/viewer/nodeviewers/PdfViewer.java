/*
 * Shows a LazyPreviewView for the node; a tap on it runs downloadContent. The Uri it yields, from
 * a local copy or a finished load, is passed with the node to IntentUtil.openWith. In this code it
 * behaves exactly like OpenWithViewer.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.LazyPreviewView;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.PreviewAndProgress;
import nl.cyrolia.stack.android.util.IntentUtil;

import rx.subscriptions.CompositeSubscription;

public class PdfViewer extends BaseNodeViewer implements NodeViewer {

    /**
     * Assigned in getPreviewAndProgressView, which runs during the base constructor.
     */
    private LazyPreviewView previewView;

    public PdfViewer(Context context, CompositeSubscription compositeSubscription) {
        this(context, null, compositeSubscription);
    }

    public PdfViewer(Context context, AttributeSet attrs, CompositeSubscription compositeSubscription) {
        super(context, attrs, compositeSubscription);
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_fast));
    }

    @Override
    protected PreviewAndProgress getPreviewAndProgressView(Context context) {
        previewView = new LazyPreviewView(context);
        return previewView;
    }

    @Override
    protected void beforeDownload(Node node) {
        previewView.update(node);
        // A local copy goes straight to downloadComplete; otherwise the preview shows progress
        // until the load completes.
        previewView.setOnClickListener(v -> downloadContent(node));
    }

    @Override
    public void downloadComplete(Node node, Uri uri) {
        IntentUtil.openWith(getContext(), uri, node);
    }
}
