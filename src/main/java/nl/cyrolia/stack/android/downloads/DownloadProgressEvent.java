/*
 * Pairs a download snapshot with the id of the node it concerns, as an immutable value; this id is
 * stored separately and need not match the snapshot's own nodeId.
 */
package nl.cyrolia.stack.android.downloads;

public final class DownloadProgressEvent {

    private final DownloadProgress downloadProgress;

    private final String           nodeId;


    public DownloadProgressEvent(final DownloadProgress downloadProgress, final String nodeId) {
        this.downloadProgress = downloadProgress;
        this.nodeId = nodeId;
    }


    public DownloadProgress getDownloadProgress() {
        return downloadProgress;
    }


    public String getNodeId() {
        return nodeId;
    }
}
