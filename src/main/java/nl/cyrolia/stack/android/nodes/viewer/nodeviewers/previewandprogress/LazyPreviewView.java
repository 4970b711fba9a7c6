/*
 * Shows a node's name, size and type icon in an inflated preview layout, together with a download
 * progress bar and an offline indicator. A node viewer drives it through the PreviewAndProgress
 * calls: setMax and setProgressVisible prepare the bar, and updateProgress advances it. While a
 * download runs, the open-preview label shows the formatted percentage; at 100, or once the
 * download is cancelled, the label returns to its open text and the bar is hidden. The
 * downloadCancelled flag is the state shared between setProgressVisible, updateProgress and the
 * cancel click handler.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.views.OfflineView;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.NodeViewer;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.formatters.DownloadProgressFormatter;
import nl.cyrolia.stack.android.util.formatters.SizeFormatter;

public class LazyPreviewView extends RelativeLayout implements PreviewAndProgress {

    private final SizeFormatter sizeFormatter = new SizeFormatter();
    private final DownloadProgressFormatter downloadProgressFormatter = new DownloadProgressFormatter();
    private final SuperAndroidQuery saq;
    /**
     * Built in the constructor with a reference back to this view; its onClick calls nodeViewer,
     * so setViewer must run before it can fire.
     */
    private CancelDownloadListener cancelDownloadListener;
    private final ProgressBar progressBar;
    private final TextView offlineView;
    private NodeViewer nodeViewer;
    /**
     * Set by setProgressVisible(false) or a cancel click; while true, any further updateProgress
     * call resets the label instead of showing a percentage.
     */
    private boolean downloadCancelled;

    public LazyPreviewView(Context context) {
        this(context, null);
    }

    public LazyPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        saq = new SuperAndroidQuery(View.inflate(context, R.layout.view_nodeviewer_lazy_preview, this));
        cancelDownloadListener = new CancelDownloadListener(this);
        progressBar = saq.id(R.id.downloadProgress).getView(ProgressBar.class);
        // The bar starts hidden and only appears once setProgressVisible(true) is called.
        progressBar.setVisibility(GONE);
        offlineView = saq.id(R.id.offlineView).getTextView();
    }

    public void update(Node node) {
        String details = new StringBuilder(node.getName())
                .append("\n")
                .append(sizeFormatter.format(node))
                .toString();
        saq.id(R.id.filename).text(details);
        saq.id(R.id.preview).getImageView().setImageResource(node.getNodeType().getDrawable());
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void updateProgress(int downloadProgress) {
        progressBar.setProgress(downloadProgress);
        // The threshold is a fixed 100 whatever setMax was given. With setMax(100),
        // updateProgress(42) shows the formatted "42", and updateProgress(100) resets the label
        // and hides the bar.
        if (downloadProgress < 100 && !downloadCancelled) {
            saq.id(R.id.openPreview).text(downloadProgressFormatter.format(String.valueOf(downloadProgress)));
        } else {
            resetOpenPreview();
        }
    }

    /**
     * Puts the label back to its open text and hides the bar. Clearing the listeners and
     * clickability of the label and the preview image stops those children from taking the touch,
     * so taps reach this view's parent instead.
     */
    private void resetOpenPreview() {
        saq.id(R.id.openPreview).text(R.string.preview_open);
        makeSureParentReceivesClickEvents(saq.id(R.id.openPreview).getView());
        makeSureParentReceivesClickEvents(saq.id(R.id.preview).getView());

        progressBar.setVisibility(GONE);
    }

    private void makeSureParentReceivesClickEvents(View child) {
        child.setOnClickListener(null);
        child.setClickable(false);
    }

    @Override
    public void setOfflineViewVisibleIfOffline(boolean isOnline) {
        offlineView.setVisibility(OfflineView.isOnline() ? GONE : VISIBLE);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Visibility and the cancel flag are tied together: hiding the bar counts as cancelling,
        // and showing it clears the flag for a new download.
        downloadCancelled = !visible;
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMax(int max) {
        progressBar.setMax(max);
    }

    @Override
    public void setViewer(NodeViewer nodeViewer) {
        this.nodeViewer = nodeViewer;
    }

    @Override
    public View getView() {
        return this;
    }

    private static class CancelDownloadListener implements View.OnClickListener {
        final LazyPreviewView lazyPreviewView;

        private CancelDownloadListener(LazyPreviewView lazyPreviewView) {
            this.lazyPreviewView = lazyPreviewView;
        }

        @Override
        public void onClick(View v) {
            // The label is reset first, then the viewer is asked to cancel. After that the bar is
            // zeroed and hidden, and setProgressVisible(false) leaves downloadCancelled true.
            lazyPreviewView.resetOpenPreview();
            lazyPreviewView.downloadCancelled = true;
            lazyPreviewView.nodeViewer.cancelDownload();
            lazyPreviewView.progressBar.setProgress(0);
            lazyPreviewView.setProgressVisible(false);
        }
    }
}
