/*
 * Holds a mutable snapshot of one download's state: its percentage, whether it is complete,
 * whether it succeeded or failed, the resulting file uri and the node it belongs to. The status
 * poller fills instances in through setters, and the two-argument constructor builds one for an
 * already finished download.
 */
package nl.cyrolia.stack.android.downloads;

import android.net.Uri;

public class DownloadProgress {
    /**
     * Sentinel node id. nodeId starts with this value, and isLocalDownload is true only while
     * nodeId still equals it.
     */
    public static final String LOCAL_DOWNLOAD = "-1";

    private int                progress;

    private boolean            complete;

    private boolean            failed;

    private boolean            initialUpdate;

    /**
     * successful and failed are set independently; while complete is false, both stay false.
     */
    private boolean            successful;

    private String             nodeId           = LOCAL_DOWNLOAD;

    private Uri                uri;


    public DownloadProgress() {
    }


    /**
     * Builds an already finished, successful result at 100% for a file available at uri.
     */
    public DownloadProgress(Uri uri, String nodeId) {
        this.uri = uri;
        this.successful = true;
        this.complete = true;
        this.progress = 100;
        this.nodeId = nodeId;
    }


    public boolean isLocalDownload() {
        return LOCAL_DOWNLOAD.equals(nodeId);
    }


    public String getNodeId() {
        return nodeId;
    }


    public void setNodeId(final String nodeId) {
        this.nodeId = nodeId;
    }


    /**
     * Marks the first snapshot, emitted right after a download is queued and before any status has
     * been read.
     */
    public void setInitialUpdate(final boolean initialUpdate) {
        this.initialUpdate = initialUpdate;
    }


    public boolean isInitialUpdate() {
        return initialUpdate;
    }


    public int getProgress() {
        return progress;
    }


    public boolean isComplete() {
        return complete;
    }


    public boolean isFailed() {
        return failed;
    }


    public Uri getUri() {
        return uri;
    }


    public boolean isSuccessful() {
        return successful;
    }


    public void setProgress(final int progress) {
        this.progress = progress;
    }


    public void setComplete(final boolean complete) {
        this.complete = complete;
    }


    public void setFailed(final boolean failed) {
        this.failed = failed;
    }


    public void setSuccessful(final boolean successful) {
        this.successful = successful;
    }


    public void setUri(final Uri uri) {
        this.uri = uri;
    }


    @Override
    public String toString() {
        return "DownloadProgress{" + "progress=" + progress + ", complete=" + complete + ", failed=" + failed
                + ", uri=" + uri + '}';
    }
}
