/*
 * Shows a LazyPreviewView for the node and loads nothing until that preview is tapped. A tap runs
 * downloadContent, and the resulting content Uri, with the node, goes to IntentUtil.openWith.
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

public class OpenWithViewer extends BaseNodeViewer implements NodeViewer {

    /**
     * Assigned by getPreviewAndProgressView during the base constructor, before beforeDownload can
     * use it.
     */
    private LazyPreviewView previewView;

    public OpenWithViewer(Context context, CompositeSubscription compositeSubscription) {
        this(context, null, compositeSubscription);
    }

    public OpenWithViewer(Context context, AttributeSet attrs, CompositeSubscription compositeSubscription) {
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
        // Each tap calls downloadContent, which cancels any load still running and starts again.
        previewView.setOnClickListener(v -> downloadContent(node));
    }

    @Override
    public void downloadComplete(Node node, Uri uri) {
        // Also runs right away from downloadContent when a local copy exists, so no network load
        // is needed first.
        IntentUtil.openWith(getContext(), uri, node);
    }
}
