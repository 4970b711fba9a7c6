/*
 * A ViewFlipper base that shows a preview/progress view as child 0 and a subclass's content as
 * child 1, loads a node's content through an Rx observable, and passes the resulting Uri to the
 * subclass's downloadComplete. setNode stores the node, then runs beforeDownload and, if
 * downloadAndShowContentsImmediately allows, downloadContent. downloadContent cancels the previous
 * load, shows a local copy at once when there is one, and subscribes to NodeLocation, whose
 * completion updateView matches by node id. EventBus progress events reach updateProgress to move
 * the bar. Every subscription goes into the CompositeSubscription the caller passes in.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.UrlUtils;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.dialogs.DialogHelper;
import nl.cyrolia.stack.android.common.views.OfflineView;
import nl.cyrolia.stack.android.downloads.DownloadProgress;
import nl.cyrolia.stack.android.downloads.DownloadProgressEvent;
import nl.cyrolia.stack.android.downloads.DownloadStatusObservable;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.PreviewAndProgress;
import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.previewandprogress.PreviewProgressView;
import nl.cyrolia.stack.android.offline.NodeLocation;
import nl.cyrolia.stack.android.offline.OfflineManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Subclasses add their content view after the super constructor has run, so it becomes child 1
 * behind the preview view added here.
 */
public abstract class BaseNodeViewer extends ViewFlipper implements NodeViewer {

    private static final String TAG = "BaseNodeViewer";

    /**
     * Supplied by the caller; each load is added here so the caller can unsubscribe all viewers'
     * work at once.
     */
    protected final CompositeSubscription compositeSubscription;
    private Node node;

    protected int position;
    private final PreviewAndProgress previewProgressView;
    /**
     * Holds the latest downloadContent load; each call replaces it, and cancelDownload stops it.
     */
    private Subscription getNodeSubscription;

    public BaseNodeViewer(Context context, CompositeSubscription compositeSubscription) {
        this(context, null, compositeSubscription);
    }

    public BaseNodeViewer(Context context, AttributeSet attrs, CompositeSubscription compositeSubscription) {
        super(context, attrs);
        this.compositeSubscription = compositeSubscription;

        // Overrides run inside this constructor, before the subclass constructor body, so they
        // must not depend on state that body sets up.
        previewProgressView = getPreviewAndProgressView(context);
        previewProgressView.setViewer(this);
        previewProgressView.setMax(100);
        // Evaluated once, at construction.
        previewProgressView.setOfflineViewVisibleIfOffline(OfflineView.isOnline());

        // Added first, so it is child 0, which isPreviewDisplayed and downloadContent rely on.
        addView(previewProgressView.getView());
    }

    @Override
    public void setNode(Node node) {
        this.node = node;
        if (displayNodeImmediately()) {
            beforeDownload(node);
            if (downloadAndShowContentsImmediately(node)) {
                downloadContent(node);
            }
        }
    }

    protected final Node getNode() {
        return node;
    }

    @Override
    public void pause() {
    }

    @Override
    public void cleanup() {
    }

    protected PreviewAndProgress getPreviewAndProgressView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.download_progressbar, null);

        ProgressBar progress = (ProgressBar) v.findViewById(R.id.downloadProgress);
        return new PreviewProgressView(v, progress, v.findViewById(R.id.offlineView));
    }

    public void initiateDownloadContent(Node node) {
        downloadContent(node);
    }

    @Override
    public boolean isPreviewDisplayed() {
        // True while child 0, the preview/progress view, is showing.
        return getDisplayedChild() == 0;
    }

    @Override
    public void displayNode() {
    }

    @Override
    public final void downloadContent(Node node) {

        if (getNodeSubscription != null && !getNodeSubscription.isUnsubscribed()) {
            getNodeSubscription.unsubscribe();
        }
        // Child 0 is the preview/progress view, child 1 the content
        if (nodeNotOfflineAvailable(node)) {
            setDisplayedChild(0);
            previewProgressView.setProgressVisible(true);
        } else {
            setDisplayedChild(1);
            previewProgressView.setProgressVisible(false);
            // Runs synchronously on the calling thread, before the remote observable below is
            // subscribed.
            downloadComplete(node, getCachedOrOfflinePath(node));
        }

        // Subscribed whether or not a local copy was found; results move to the main thread
        // because updateView switches children.
        getNodeSubscription =
                NodeLocation.nodeUriObservable(getContext(), node, getDownloadUrl(node), getDownloadDelayInMillis())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((progress) -> updateView(node, progress), this::handleError);
        compositeSubscription.add(getNodeSubscription);
    }

    /**
     * An offline copy wins over the download cache; its path string is parsed into a Uri.
     */
    private Uri getCachedOrOfflinePath(Node node) {
        return OfflineManager.exists(getContext(), node)
                ? Uri.parse(OfflineManager.getNodeFullPath(node))
                : StackDownloadManager.getCachedNodeUri(getContext(), node);
    }

    /**
     * Every error is logged; a DownloadFailedException shows its own reason's message, and any
     * other throwable shows the generic unknown-error message.
     */
    private void handleError(Throwable throwable) {
        Timber.e(throwable);
        if (throwable instanceof DownloadStatusObservable.DownloadFailedException) {
            DownloadStatusObservable.DownloadFailedException downloadFailed =
                    (DownloadStatusObservable.DownloadFailedException) throwable;

            DialogHelper.showError(getContext(), downloadFailed.getReason().getResourceId(), downloadFailed);
        } else {
            DialogHelper.showError(getContext(), R.string.download_error_unknown, throwable);
        }
    }

    /**
     * Passed to NodeLocation; 0 here, and ImageViewer returns 500.
     */
    protected long getDownloadDelayInMillis() {
        return 0;
    }

    private boolean nodeNotOfflineAvailable(Node node) {
        // Exact negation of isNodeOffLineAvailable: true only when neither an offline copy nor a
        // cached download exists.
        return !OfflineManager.exists(getContext(), node) && !StackDownloadManager.cachedNodeExists(getContext(), node);
    }

    protected final boolean isNodeOffLineAvailable(Node node) {
        return OfflineManager.exists(getContext(), node) || StackDownloadManager.cachedNodeExists(getContext(), node);
    }

    /**
     * Hook called from setNode before any load; subclasses use it to fill the preview.
     */
    protected void beforeDownload(Node node) {

    }

    /**
     * Gets the content Uri, either from downloadContent for a local copy or from updateView when a
     * load completes.
     */
    public abstract void downloadComplete(Node node, Uri uri);

    /**
     * Only completion acts here; intermediate progress comes through updateProgress.
     */
    private void updateView(Node node, DownloadProgress downloadProgress) {
        if (!isProgressFromThisDownloadOrLocalDownload(downloadProgress, node)) {
            return;
        }

        if (downloadProgress.isComplete()) {
            setDisplayedChild(1);
            downloadComplete(node, downloadProgress.getUri());
        }
    }

    private boolean isProgressFromThisDownloadOrLocalDownload(DownloadProgress downloadProgress, Node node) {
        // Before setNode has run there is no node, so every event is ignored; after it, only
        // events whose node id matches pass, even when other nodes share the bus.
        if (node == null) {
            return false;
        }
        return node.getId().equals(downloadProgress.getNodeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateProgress(DownloadProgressEvent downloadProgressEvent) {
        DownloadProgress downloadProgress = downloadProgressEvent.getDownloadProgress();
        if (!isProgressFromThisDownloadOrLocalDownload(downloadProgress, node)) {
            return;
        }
        // An initial update switches back to the preview with its bar shown; later updates only
        // move the bar.
        if (downloadProgress.isInitialUpdate()) {
            previewProgressView.setProgressVisible(true);
            setDisplayedChild(0);
        } else {
            previewProgressView.updateProgress(downloadProgress.getProgress());
        }
    }

    public Uri getDownloadUrl(Node node) {
        // Default URL comes from the node id; ImageViewer overrides it with a preview URL.
        String url = UrlUtils.getDownloadUrl(getContext(), node.getId());
        return Uri.parse(url);
    }

    @Override
    public final void cancelDownload() {
        // Only stops further results; the displayed child stays as it is.
        if (getNodeSubscription != null) {
            getNodeSubscription.unsubscribe();
        }
    }

    protected boolean downloadAndShowContentsImmediately(Node node) {
        // False by default, so content loads only when downloadContent is called, for example from
        // a preview tap.
        return false;
    }

    protected boolean displayNodeImmediately() {
        return true;
    }
}
