/*
 * Resolves a node to a local file URI, emitted as DownloadProgress, trying three sources in order:
 * the offline storage copy, a file the download manager already has, and finally a fresh download.
 * Each download emission is posted to the EventBus, but only the last one is kept. When that last
 * emission succeeded, the file is copied into the cache folder and the cached URI is emitted.
 * switchIfEmpty subscribes each fallback only after every source before it completes without
 * emitting.
 */
package nl.cyrolia.stack.android.offline;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.downloads.DownloadProgress;
import nl.cyrolia.stack.android.downloads.DownloadProgressEvent;
import nl.cyrolia.stack.android.downloads.RxDownload;
import nl.cyrolia.stack.android.downloads.StackDownloadManager;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

import timber.log.Timber;

public class NodeLocation {

    private static final String TAG = "NodeLocation";

    public static Observable<DownloadProgress> nodeUriObservable(final Context context, final Node node, final Uri uri) {
        // Same as the four-argument form, with no wait before the download fallback.
        return nodeUriObservable(context, node, uri, 0);
    }

    /**
     * Variant with the same fallback chain and no delay. Whatever URI comes out, whether offline,
     * already downloaded or freshly fetched, is then passed through
     * copyToCacheFolderAndDeleteSource, and the copied URI replaces it when one is returned.
     */
    public static Observable<DownloadProgress> nodeUriForGetContentObservable(final Context context, final Node node, final Uri uri) {
        final Observable<DownloadProgress> downloadSource = RxDownload.getInstance(context).download(node, uri)
                .doOnNext(downloadProgress -> {
                    String nodeId = node.getId();
                    EventBus.getDefault().post(new DownloadProgressEvent(downloadProgress, nodeId));
                })
                .takeLast(1)
                .doOnNext(downloadProgress -> {
                    // Only the final emission gets here because of takeLast(1): intermediate
                    // progress goes only to the event bus. A failed final state is dropped by the
                    // filter below, so this source then completes empty.
                    if (downloadProgress.isSuccessful()) {
                        Timber.d(String.format("uri from download %s. Copy to cache location", downloadProgress.getUri()));
                        StackDownloadManager.copyToCacheFolderAndDeleteSource(context, downloadProgress.getUri(), node);
                    }
                })
                .filter(DownloadProgress::isSuccessful)
                .map(downloadProgress -> new DownloadProgress(StackDownloadManager.getCachedNodeUri(context, node), downloadProgress.getNodeId()));

        return OfflineManager.uriObservable(context, node)
                .map(uri1 -> new DownloadProgress(uri1, node.getId()))
                .switchIfEmpty(StackDownloadManager.uriObservable(context, node)
                        .map(uri1 -> new DownloadProgress(uri1, node.getId())).switchIfEmpty(downloadSource))
                .map(downloadProgress -> {
                    // copyToCacheFolderAndDeleteSource returns an Optional; when it is absent, the
                    // incoming progress passes through unchanged.
                    Optional<Uri> copiedUri = StackDownloadManager.copyToCacheFolderAndDeleteSource(context, downloadProgress.getUri(), node);
                    if (copiedUri.isPresent()) {
                        return new DownloadProgress(copiedUri.get(), downloadProgress.getNodeId());
                    }

                    return downloadProgress;
                });
    }


    public static Observable<DownloadProgress> nodeUriObservable(final Context context, final Node node, final Uri uri, long delay) {
        final Observable<DownloadProgress> downloadSource = RxDownload.getInstance(context).download(node, uri)
                .doOnNext(downloadProgress -> {
                    String nodeId = node.getId();
                    EventBus.getDefault().post(new DownloadProgressEvent(downloadProgress, nodeId));
                })
                .takeLast(1)
                .doOnNext(downloadProgress -> {
                    // As in the get-content variant, only the final emission reaches here, and the
                    // cache copy is made only when it succeeded.
                    if (downloadProgress.isSuccessful()) {
                        Timber.d(String.format("uri from download %s. Copy to cache location", downloadProgress.getUri()));
                        StackDownloadManager.copyToCacheFolderAndDeleteSource(context, downloadProgress.getUri(), node);
                    }
                })
                .filter(DownloadProgress::isSuccessful)
                .map(downloadProgress -> new DownloadProgress(StackDownloadManager.getCachedNodeUri(context, node), downloadProgress.getNodeId()));


        // The delay applies only to the download branch, so it is paid only when both local
        // lookups come up empty. Example: with delay 500, the download source is subscribed 500 ms
        // after the fallback is reached.
        Observable<DownloadProgress> delayedDownload = Observable.just(0L)
                .delay(delay, TimeUnit.MILLISECONDS)
                .flatMap(tick -> downloadSource);

        // Unlike the get-content variant, offline and already-downloaded URIs are emitted as
        // found, with no extra copy step.
        return OfflineManager.uriObservable(context, node)
                .map(uri1 -> new DownloadProgress(uri1, node.getId()))
                .switchIfEmpty(StackDownloadManager.uriObservable(context, node)
                        .map(uri1 -> new DownloadProgress(uri1, node.getId())).switchIfEmpty(delayedDownload));
    }
}
