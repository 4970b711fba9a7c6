/*
 * A NodeViewer that does nothing: every method is empty, it draws an empty FrameLayout, and
 * isPreviewDisplayed always returns true. It fits wherever a viewer is required but no node should
 * be shown or loaded.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.downloads.DownloadProgressEvent;

import org.greenrobot.eventbus.Subscribe;

public class NoOpViewer extends FrameLayout implements NodeViewer {
    public NoOpViewer(Context context) {
        this(context, null);
    }

    public NoOpViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNode(Node node) {
    }

    @Override
    public void displayNode() {
    }

    @Override
    public void downloadContent(Node node) {

    }

    @Override
    public void cancelDownload() {

    }

    @Override
    public boolean isPreviewDisplayed() {
        return true;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void pause() {

    }

    /**
     * Matches BaseNodeViewer's event method, so it can be registered on the bus; it ignores every
     * event.
     */
    @Subscribe
    public void updateProgress(DownloadProgressEvent downloadProgressEvent) {

    }
}
