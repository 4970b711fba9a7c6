/*
 * Turns one DownloadManager row into a single progress snapshot. Each subscription to toObservable
 * queries the row by request id, converts the bytes downloaded into a percentage of the node's
 * size, and emits the snapshot, completing only when the download has finished. A failed download
 * is instead signalled as a DownloadFailedException, with a reason mapped from the row's reason
 * code. Callers poll by subscribing repeatedly.
 */
package nl.cyrolia.stack.android.downloads;

import android.app.DownloadManager;
import android.database.Cursor;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.util.CloseUtil;

import rx.Observable;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public final class DownloadStatusObservable {

    private final DownloadManager downloadManager;

    private final long            requestId;

    private final Node            node;


    /**
     * For each failure category, pairs a string resource for the user with an English message for
     * logs.
     */
    public enum DownloadFailedReasonMessage {
        UNKNOWN(R.string.download_error_unknown, "An unknown error occurred downloading the file." +
                " Please try again."),
        INSUFFICIENT_SPACE(R.string.download_error_no_space, "Could not download file due to a server error. " +
                "Please try again."), SERVER_ERROR(R.string.download_error_server_error,
                "Could not download file due to a server error. " + "Please try again."),
        FILE_EXISTS(R.string.download_error_file_exists, "The file already exists."),
        DEVICE_NOT_FOUND(R.string.download_error_no_device, "Device not found"),
        CANNOT_RESUME(R.string.download_error_unknown, "Cannot resume"),
        ERROR_UNSUPPORTED_FILE(R.string.download_error_preview_unsupported, "File is not supported");

        private final int    resourceId;

        private final String internalMessage;


        DownloadFailedReasonMessage(final int resourceId, final String internalMessage) {
            this.resourceId = resourceId;
            this.internalMessage = internalMessage;
        }


        public int getResourceId() {
            return resourceId;
        }


        public String getInternalMessage() {
            return internalMessage;
        }
    }


    /**
     * Runtime exception whose reason tells callers which user message to show.
     */
    public static class DownloadFailedException extends RuntimeException {
        private static final long                   serialVersionUID = 8346913897843679441L;

        private final DownloadFailedReasonMessage reason;


        public DownloadFailedException(String s, Throwable e, DownloadFailedReasonMessage reason) {
            super(s, e);
            this.reason = reason;
        }


        public DownloadFailedException(String s, DownloadFailedReasonMessage reason) {
            super(s);
            this.reason = reason;
        }


        public DownloadFailedReasonMessage getReason() {
            return reason;
        }
    }


    public DownloadStatusObservable(final DownloadManager downloadManager, final long requestId, final Node node) {
        this.downloadManager = downloadManager;
        this.requestId = requestId;
        this.node = node;
    }


    public Observable<DownloadProgress> toObservable() {
        return Observable.create(subscriber -> {
            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(requestId);
                cursor = downloadManager.query(query);
                // Ties closing the cursor to unsubscription, in addition to the close in the
                // finally block.
                subscriber.add(Subscriptions.create(cursor::close));
                // When no row matches the id, nothing is emitted and the observable neither
                // completes nor errors.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Example: 512 bytes done of a 2048 byte node gives 51200 / 2048 = 25. The
                    // division is in double, so a size of 0 yields infinity, which the int cast
                    // turns into Integer.MAX_VALUE, or yields NaN when nothing is loaded, which
                    // becomes 0.
                    double bytesLoaded = (cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100d);
                    int percentageDownloaded = (int) (bytesLoaded / node.getSize());
                    DownloadProgress progress = new DownloadProgress();
                    progress.setNodeId(node.getId());
                    progress.setProgress(percentageDownloaded);
                    // Complete covers both success and failure, so a failed row is also marked
                    // complete before the error path runs.
                    progress.setComplete(isComplete(status));
                    progress.setSuccessful(status == DownloadManager.STATUS_SUCCESSFUL);
                    progress.setFailed(status == DownloadManager.STATUS_FAILED);
                    // A finished download reports 100%.
                    if (progress.isComplete()) {
                        progress.setProgress(100);
                    }
                    // A failed download is reported only through onError; its snapshot is never
                    // emitted.
                    if (progress.isFailed()) {
                        int failedReason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        DownloadFailedReasonMessage errorReason = create(failedReason);
                        Timber.e("Download failed: %s", DownloadStatusHelper.INSTANCE.createDownloadStatusErrorMessage
                            (errorReason, failedReason));
                        subscriber.onError(new DownloadFailedException("Download failed", errorReason));
                        return;
                    }
                    if (progress.isSuccessful()) {
                        progress.setUri(downloadManager.getUriForDownloadedFile(requestId));
                    }
                    subscriber.onNext(progress);
                    // A running download yields one onNext and no terminal event, so the
                    // subscription only ends on its own once the download has finished.
                    if (progress.isComplete()) {
                        subscriber.onCompleted();
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                subscriber.onError(new DownloadFailedException(e.getMessage(), e, DownloadFailedReasonMessage
                    .UNKNOWN));
            } finally {
                CloseUtil.closeCursor(cursor);
            }
        });
    }


    /**
     * Maps a COLUMN_REASON code to a failure category; any code not listed falls back to UNKNOWN.
     */
    private DownloadFailedReasonMessage create(final int status) {
        switch (status) {
        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
            return DownloadFailedReasonMessage.FILE_EXISTS;
        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
            return DownloadFailedReasonMessage.DEVICE_NOT_FOUND;
        case 1004:
            return DownloadFailedReasonMessage.SERVER_ERROR;
        case DownloadManager.ERROR_CANNOT_RESUME:
            return DownloadFailedReasonMessage.CANNOT_RESUME;
        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
            return DownloadFailedReasonMessage.INSUFFICIENT_SPACE;
        case 415:
            // HTTP 415 Unsupported Media Type
            return DownloadFailedReasonMessage.ERROR_UNSUPPORTED_FILE;
        default:
            return DownloadFailedReasonMessage.UNKNOWN;
        }
    }


    /**
     * Only successful and failed count as finished; any other status, such as pending, running or
     * paused, is treated as still in progress.
     */
    private boolean isComplete(final int status) {
        return status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL;
    }
}
