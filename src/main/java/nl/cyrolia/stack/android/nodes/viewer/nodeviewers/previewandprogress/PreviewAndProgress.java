/*
 * The contract a node viewer uses to push download progress, its maximum, bar visibility and
 * offline state to the preview view it displays.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress;

import android.view.View;

import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.NodeViewer;

public interface PreviewAndProgress {

    void updateProgress(int downloadProgress);

    void setViewer(NodeViewer nodeViewer);

    View getView();

    void setOfflineViewVisibleIfOffline(boolean isOnline);

    void setMax(int max);

    void setProgressVisible(boolean b);
}
