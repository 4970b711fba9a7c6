/*
 * Queues a file download with the platform DownloadManager and streams its progress. download
 * emits an initial snapshot, then polls the request's status every 50 ms through
 * DownloadStatusObservable. Each snapshot is forwarded until one is complete or an error occurs.
 * Unsubscribing removes the request from the DownloadManager and stops the polling.
 */
package nl.cyrolia.stack.android.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import nl.cyrolia.stack.android.backend.nodes.Node;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public final class RxDownload {
    private static final String TAG = "RxDownload";

    private static RxDownload  rxDownload;

    /**
     * Lazily creates one shared instance that holds only the application context.
     */
    public static RxDownload getInstance(Context context) {
        if (rxDownload == null) {
            rxDownload = new RxDownload(context.getApplicationContext());
        }

        return rxDownload;
    }


    private DownloadManager downloadManager;

    private Context         context;


    private RxDownload(Context context) {
        this.context = context.getApplicationContext();
    }


    /**
     * Download file from a uri. The {@link Node} is passed along for later reference
     */
    public Observable<DownloadProgress> download(Node nodeToDownload, Uri uri) {
        return Observable.create(subscriber -> {
            try {
                // The DownloadManager service is looked up on the first subscription and then
                // reused.
                if (downloadManager == null) {
                    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                DownloadManager.Request request = StackDownloadManager.createDownloadRequest(context, uri,
                    nodeToDownload);
                long requestId = downloadManager.enqueue(request);
                // The initial snapshot has progress 0 and initialUpdate set, so subscribers can
                // react before the first status poll.
                final DownloadProgress initialDownloadProgress = new DownloadProgress();
                initialDownloadProgress.setNodeId(nodeToDownload.getId());
                initialDownloadProgress.setInitialUpdate(true);
                subscriber.onNext(initialDownloadProgress);

                // interval starts at 0, so the first poll runs at once. Each tick runs a fresh
                // one-shot query, and flatMap merges its snapshot or error into the stream.
                // takeUntil passes the first complete snapshot through and then ends the stream,
                // which completes the outer subscriber.
                Subscription s = Observable.interval(0, 50, TimeUnit.MILLISECONDS).flatMap(aLong -> new
                    DownloadStatusObservable(downloadManager, requestId, nodeToDownload).toObservable()).doOnNext
                    (downloadProgress -> {
                        // If the outer subscriber has already gone, the next snapshot removes the
                        // request and signals completion.
                        if (subscriber.isUnsubscribed()) {
                            downloadManager.remove(requestId);
                            subscriber.onCompleted();
                        }
                        Timber.d(String.format("progress from download %s", downloadProgress));
                    }).takeUntil(downloadProgress -> downloadProgress.isComplete()).doOnCompleted(() -> subscriber
                    .onCompleted()).subscribe(subscriber::onNext, subscriber::onError);

                // On unsubscription, the queued download is removed from the DownloadManager and
                // the polling subscription is stopped.
                subscriber.add(Subscriptions.create(() -> {
                    downloadManager.remove(requestId);
                    s.unsubscribe();
                }));
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }
}
