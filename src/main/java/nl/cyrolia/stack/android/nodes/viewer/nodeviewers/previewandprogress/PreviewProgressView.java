/*
 * Puts the PreviewAndProgress contract onto views that already exist, which the caller passes in
 * instead of having this class inflate them. The progress bar and the offline view may be null,
 * and each method checks for that first, so a call on an absent view does nothing. getView hands
 * back the wrapped root view unchanged.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress;

import android.view.View;
import android.widget.ProgressBar;

import nl.cyrolia.stack.android.common.views.OfflineView;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.NodeViewer;

public class PreviewProgressView implements PreviewAndProgress {

    private final ProgressBar progressBar;
    private final View view;
    private final View offlineView;
    private NodeViewer nodeViewer;

    public PreviewProgressView(View view, ProgressBar progressBar, View offlineView) {
        this.view = view;
        this.progressBar = progressBar;
        this.offlineView = offlineView;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setViewer(NodeViewer nodeViewer) {
        this.nodeViewer = nodeViewer;
    }

    @Override
    public void updateProgress(int downloadProgress) {
        if (progressBar != null) {
            progressBar.setProgress(downloadProgress);
        }
    }

    @Override
    public void setOfflineViewVisibleIfOffline(boolean isOnline) {
        if (offlineView != null) {
            // The visibility comes from OfflineView.isOnline() at call time, not from the isOnline
            // argument, so the view shows only when that check reports offline.
            offlineView.setVisibility(OfflineView.isOnline() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    @Override
    public void setProgressVisible(boolean b) {
        if (progressBar != null) {
            // Unlike LazyPreviewView, hiding the bar here only changes its visibility and keeps no
            // cancel flag.
            progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

}
